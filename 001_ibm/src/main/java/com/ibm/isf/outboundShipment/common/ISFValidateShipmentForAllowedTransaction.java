/*
 * Validates a shipment against a requested action. massageInput moves the Action attribute from
 * the request into the UI context and removes it from the request. massageOutput reads the action
 * back and passes the backend output to ISFShipmentUtils.validateShipment, returning that result.
 * Input must be massaged before output, or the action read back is absent.
 */
package com.ibm.isf.outboundShipment.common;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class ISFValidateShipmentForAllowedTransaction extends ISFBaseMashup{

	
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		String action = SCXmlUtil.getAttribute(inputEl, "Action");
		ISFMashupUtils.addAttributeToUIContext(uiContext, "Action", this, action);
		// Removing the attribute keeps it out of the backend call's input.
		inputEl.removeAttribute("Action");

		return inputEl;
	}
	
	
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		String actionInContext = (String)ISFMashupUtils.getAttributeFromUIContext(uiContext, "Action", this);
		Element retElement = ISFShipmentUtils.validateShipment(outEl, mashupMetaData, uiContext, actionInContext);
		
		return retElement;
	}
}
