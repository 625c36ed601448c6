/*
 * Adds shipment identity to a list of not-yet-received containers: the first container's
 * ShipmentKey is copied to the root and used to look up the shipment, whose ShipmentNo is stamped
 * on the root when the lookup returns something.
 */
package com.ibm.isf.receiving.shipment.container.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.receiving.shipment.utils.ISFReceivingUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetContainerNotReceivedListForShipment extends ISFBaseMashup {
	private static YFCLogCategory cat = YFCLogCategory
			.instance(ISFGetContainerNotReceivedListForShipment.class.getName());

	@Override
	public Element massageOutput(final Element outEl,
			final SCUIMashupMetaData mashupMetaData,
			final SCUIContext uiContext) {

		String shipmentKey = null;
		
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		if (cat.isVerboseEnabled()) {
			cat.verbose("eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));
		}
		
		NodeList contNL = eOutput.getElementsByTagName("Container");
		// An empty list is returned as is, with no shipment lookup.
		if (contNL.getLength() == 0) {
			return eOutput;
		}
		// The first container's key stands for the whole list, so all containers are taken to
		// share one shipment.
		shipmentKey = ((Element)contNL.item(0)).getAttribute("ShipmentKey");
		SCXmlUtil.setAttribute(eOutput,"ShipmentKey", shipmentKey);
		
		Element shipmentDetailsOutPut = ISFReceivingUtils.getShipmentDetailsByShipmentKey(shipmentKey,uiContext);

		if(!SCUtil.isVoid(shipmentDetailsOutPut)){
			String shipmentNo = shipmentDetailsOutPut.getAttribute("ShipmentNo") ;
			SCXmlUtil.setAttribute(eOutput,"ShipmentNo", shipmentNo);
		}
	
		if (cat.isVerboseEnabled()) {
			cat.verbose("eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));
		}

		return eOutput;
	}
}
