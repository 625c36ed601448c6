/*
 * Fetches a shipment's container list and adds display data to it. massageInput moves the
 * isTrackingURLRequired flag into the UI context under pack_isTrackingURLRequired and stamps the
 * next day as the expected shipment date. massageOutput reads that flag back to decide whether to
 * stamp tracking URLs, then fills in weight unit data on the containers using the first
 * container's UOM.
 */
package com.ibm.isf.outboundShipment.confirmShipment;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.core.utils.ISFDataProviderUtils;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.receiving.shipment.utils.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetShipmentContainerList extends ISFBaseMashup{
	
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		// The base result is not kept; inputEl is changed and returned directly.
		super.massageInput(inputEl, mashupMetaData, uiContext);
		
		if (!SCUtil.isVoid(inputEl)) {
			String isTrackingURLRequired = SCXmlUtil.getAttribute(inputEl,"isTrackingURLRequired");
			// Only a non-blank flag is stored and removed, so the backend never receives it.
			if(!SCUIUtils.isVoid(isTrackingURLRequired)){
				ISFMashupUtils.addAttributeToUIContext(uiContext, "pack_isTrackingURLRequired", this, isTrackingURLRequired);
				inputEl.removeAttribute("isTrackingURLRequired");
			}
			ShipmentUtils.stampNextDayAsExpectedShipmentDate(inputEl);
		}
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		super.massageOutput(outEl, mashupMetaData, uiContext);

		if (SCUtil.isVoid(outEl)) {
			return null;
		}
		
		String isTrackingURLRequired = (String)ISFMashupUtils.getAttributeFromUIContext(uiContext, "pack_isTrackingURLRequired", this);
		// Only the exact value "Yes" triggers tracking URLs; "Y" or a missing flag does not.
		if(SCUIUtils.equals(isTrackingURLRequired,"Yes")){
			ShipmentUtils.stampTrackingURL(uiContext, outEl);
		}		
		
		
		/*
		 * Look up the weight UOM info based on the first Container's UOM,
		 * set it on every Container that has no Actual Weight UOM
		 * and stamp the UOM description on all Containers.
		 */
		NodeList containerList = outEl.getElementsByTagName("Container");
		// With no containers, item(0) is null and the UOM step is skipped.
		Element container = (Element) containerList.item(0);
		if (!SCUIUtils.isVoid(container)) {
			String actualWeightUOM = container.getAttribute("ActualWeightUOM");
			String[] actualWeightUOMInfo = ISFDataProviderUtils.getActualWeightUOMDescription(uiContext, actualWeightUOM);
			for (int i = 0; i < containerList.getLength(); i++) {
				Element elContainer = (Element)containerList.item(i);
				// Existing ActualWeightUOM values are kept, and only blank ones take index 0 of
				// the looked-up info.
				if(SCUIUtils.isVoid(elContainer.getAttribute("ActualWeightUOM"))) {
					elContainer.setAttribute("ActualWeightUOM", actualWeightUOMInfo[0]);
				}
				elContainer.setAttribute("UomDescription", actualWeightUOMInfo[1]);
			}
		}
		
		return outEl;
	}
}
