/*
 * Fetches the list of receipts for a shipment. massageInput passes the input on only when it has
 * ShipmentKey, which it also stores on the UI context, and otherwise returns null. massageOutput
 * adds ShipmentNo to the root, taking the shipment key from the first Receipt in the response, or
 * from the stored context value when no receipts come back.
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

/**
 * This mashup is used to get the receipt list of a shipment
 * 
 */
public class ISFGetReceiptList extends ISFBaseMashup {

	private static YFCLogCategory cat = YFCLogCategory
			.instance(ISFGetReceiptList.class.getName());

	@Override
	public Element massageInput(Element inEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);

		// When ShipmentKey is absent, null is returned and nothing is stored.
		if (!SCUtil.isVoid(eInput) && eInput.hasAttribute("ShipmentKey")) {
			if (eInput.hasAttribute("ShipmentKey")) {
				String shipmentKey = SCXmlUtil.getAttribute(eInput,
						"ShipmentKey");

				uiContext.setAttribute("ShipmentKey", shipmentKey);
			}
			return eInput;
		}
		return null;

	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		if (cat.isVerboseEnabled()) {
			cat.verbose("eOutput in massageOutput:-"
					+ SCXmlUtil.getString(eOutput));
		}

		NodeList receiptsNL = eOutput.getElementsByTagName("Receipt");

		String shipmentKey = null;
		// The stored key is needed only for the fallback when the response has no Receipt, such as
		// a shipment that has not been received yet.
		if (receiptsNL != null && receiptsNL.getLength() > 0) {
			Element receipt = (Element) receiptsNL.item(0);
			shipmentKey = receipt.getAttribute("ShipmentKey");
		} else {
			shipmentKey = (String) uiContext.getAttribute("ShipmentKey");
		}

		Element shipmentDetailsOutPut = ISFReceivingUtils
				.getShipmentDetailsByShipmentKey(shipmentKey, uiContext);
		// When the shipment lookup returns nothing, ShipmentNo is simply left off the output.
		if (!SCUtil.isVoid(shipmentDetailsOutPut)) {
			String shipmentNo = shipmentDetailsOutPut
					.getAttribute("ShipmentNo");
			SCXmlUtil.setAttribute(eOutput, "ShipmentNo", shipmentNo);
		}

		if (cat.isVerboseEnabled()) {
			cat.verbose("eOutput in massageOutput:-"
					+ SCXmlUtil.getString(eOutput));
		}
		return eOutput;
	}
}
