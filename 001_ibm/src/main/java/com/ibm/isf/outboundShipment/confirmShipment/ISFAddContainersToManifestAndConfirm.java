/*
 * Closes the manifest after containers have been added to it, but only when no additions failed,
 * and reports the outcome in two Y/N flags on the output. massageInput stores the whole massaged
 * input element in the UI context under AddContainersToManifest.
 */
package com.ibm.isf.outboundShipment.confirmShipment;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.outboundShipment.common.ISFShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.core.YFCObject;

import org.w3c.dom.Element;

public class ISFAddContainersToManifestAndConfirm extends ISFBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {

		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		ISFMashupUtils.addAttributeToUIContext(uiContext, "AddContainersToManifest", this, inputEl);
		return inputEl;

	}

	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		
		// Both flags default to N, so they stay N when TotalFailures is not exactly "0".
		outEl.setAttribute("CloseManifestSuccess", "N");
		outEl.setAttribute("CloseManifestCalled", "N");
		// Invoking closeManifest API in successful scenario
		if (!YFCObject.isVoid(outEl)) {
			String count = SCXmlUtil.getAttribute(outEl, "TotalFailures");
			// A missing or nonzero TotalFailures, such as "2", skips the close.
			if ("0".equals(count)) {
				try {
					ISFShipmentUtils.closeManifestUtil(outEl, uiContext);
					outEl.setAttribute("CloseManifestCalled", "Y");
					outEl.setAttribute("CloseManifestSuccess", "Y");
				} catch (Exception ex) {
					outEl.setAttribute("CloseManifestCalled", "Y");
					outEl.setAttribute("CloseManifestSuccess", "N");
				}
			}
		}
		return outEl;
	}
}
