/*
 * Adds the shipment's ShipmentContainerizedFlag to the output of the wrapped call. massageInput
 * stores ShipmentKey in the UI context, and massageOutput uses it to fetch shipment details
 * through a second mashup and copies the flag across.
 */
package com.ibm.isf.outboundShipment.containerPack;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class ISFGetShipmentContainarizedFlag extends ISFBaseMashup {
	
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this, inputEl.getAttribute("ShipmentKey"));
		return inputEl;
	}
	
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		String shipmentKey = (String) ISFMashupUtils
				.getAttributeFromUIContext(uiContext, "ShipmentKey", this);
		
		Element inputElem = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		inputElem.setAttribute("ShipmentKey", shipmentKey);
		
		Element getShipmentDetailsOutput = (Element) SCUIMashupHelper
				.invokeMashup(
						"isf.shipment.pack.containerPack_getShipmenDetails_AfterWeighing",
						inputElem, uiContext);
		
		// The flag is copied as returned; if the details lack it, getAttribute yields an empty
		// string, and that is what the output gets.
		outEl.setAttribute("ShipmentContainerizedFlag", getShipmentDetailsOutput.getAttribute("ShipmentContainerizedFlag"));
		
		return outEl;
	}
}
