package com.ibm.isf.outboundShipment.containerPack;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

/**
 * Void tracking number for container.
 *
 */
public class ISFVoidTrackingNoForContainer extends ISFBaseMashup {
	/**
	 * Check flag CallVoidTrackingNo and if set, void the container's tracking number, mark its IsPackProcessComplete as N and remove the flag
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		String callVoidTrackingNo = SCXmlUtil.getAttribute(inputEl, "CallVoidTrackingNo");
		// Any non-empty value triggers this, not only "Y".
		if(!SCUIUtils.isVoid(callVoidTrackingNo)){
			
			Element containers = SCXmlUtil.getChildElement(inputEl, "Containers");
			// Expects Containers/Container under the input. Only the first Container is changed.
			Element container = SCXmlUtil.getChildElement(containers, "Container");
			
			// Input for voiding the tracking number
			Element voidTrackingNoInput = SCXmlUtil.createDocument("Container").getDocumentElement();
			voidTrackingNoInput.setAttribute("ShipmentKey",inputEl.getAttribute("ShipmentKey"));
			voidTrackingNoInput.setAttribute("ShipmentContainerKey",container.getAttribute("ShipmentContainerKey"));
			SCUIMashupHelper.invokeMashup("isf.shipment.pack.voidTrackingNo", voidTrackingNoInput, uiContext);
			
			// Changes the input in place, so the main call itself stores "N" for the container.
			container.setAttribute("IsPackProcessComplete", "N");
			
			// The flag only drives this step and is dropped before the input goes on to the main
			// call.
			inputEl.removeAttribute("CallVoidTrackingNo");
		}
		
		return inputEl;
	}

}
