/*
 * After the base mashup output, adds a TotalShortDiscrepancyCount to a single shipment by running
 * the short receiving discrepancy list mashup with that shipment's key, and logs the result at
 * verbose level.
 */
package com.ibm.isf.receiving.shipment.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

public class ISFReceivingShipmentPopoverDetails extends ISFBaseMashup {

	private static YFCLogCategory cat = YFCLogCategory.instance(ISFReceivingShipmentPopoverDetails.class.getName());
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
	{

		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		// A void base output returns null straight away, so no discrepancy lookup is made.
		if (SCUtil.isVoid(eOutput)) {
			return null;
		}
		String shipmentKey = SCXmlUtil.getAttribute(eOutput,"ShipmentKey");
		// Adding the short discrepancies count to the shipment
					Element shipment = SCXmlUtil.createDocument("Shipment").getDocumentElement();
					shipment.setAttribute("ShipmentKey", shipmentKey);
					Element getDiscrepancyListOutput = null;
					getDiscrepancyListOutput = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.ISFGetShortReceivingDiscrepancyList",shipment, uiContext);
					// TotalNumberOfRecords from the lookup becomes the count, and the count is 0
					// when the mashup returns null.
					if(getDiscrepancyListOutput!=null) {
						SCXmlUtil.setAttribute(eOutput, "TotalShortDiscrepancyCount",SCXmlUtil.getAttribute(getDiscrepancyListOutput, "TotalNumberOfRecords"));
					}else{
						SCXmlUtil.setAttribute(eOutput, "TotalShortDiscrepancyCount", 0);
					}
		// The guard keeps the output from being turned into a string unless verbose logging is on.
		if (cat.isVerboseEnabled()) 
			cat.verbose("eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));
		
		return eOutput;
	}

}
