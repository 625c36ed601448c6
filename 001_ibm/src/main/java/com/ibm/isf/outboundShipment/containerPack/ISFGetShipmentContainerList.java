/*
 * Post-processes a shipment container list. An optional isTrackingURLRequired input flag is moved
 * from the request into the UI context. After the call, a value of Yes makes ShipmentUtils stamp
 * tracking URLs on the output. Containers then receive weight unit details taken from the first
 * container.
 */
package com.ibm.isf.outboundShipment.containerPack;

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

public class ISFGetShipmentContainerList extends ISFBaseMashup {
	
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		super.massageInput(inputEl, mashupMetaData, uiContext);
		if(!SCUtil.isVoid(inputEl))
		{
			// The flag is removed from the request so that only the UI context carries it to
			// massageOutput. When it is absent, nothing is stored and no URLs are stamped.
			String isTrackingURLRequired = SCXmlUtil.getAttribute(inputEl, "isTrackingURLRequired");
			if (!SCUIUtils.isVoid(isTrackingURLRequired)) {
				ISFMashupUtils.addAttributeToUIContext(uiContext,"pack_isTrackingURLRequired",this,isTrackingURLRequired);
				inputEl.removeAttribute("isTrackingURLRequired");
			}
			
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
		
		String isTrackingURLRequired = (String) ISFMashupUtils
				.getAttributeFromUIContext(uiContext, "pack_isTrackingURLRequired", this);
		if(SCUIUtils.equals(isTrackingURLRequired, "Yes"))
		{
			ShipmentUtils.stampTrackingURL(uiContext, outEl);
		}
		
		
		NodeList containerList = outEl.getElementsByTagName("Container");
		Element container = (Element) containerList.item(0);
		if(!SCUIUtils.isVoid(container)){
			String actualWeightUOM = container.getAttribute("ActualWeightUOM");
			// The unit lookup uses only the first container's ActualWeightUOM. Index 0 fills any
			// empty ActualWeightUOM, and index 1 becomes the UomDescription written on every
			// container. Example: first container in KG, second blank: both get the description
			// looked up for KG, and the second also gets index 0 as its unit.
			String[] actualWeightUOMInfo = ISFDataProviderUtils.getActualWeightUOMDescription(uiContext, actualWeightUOM);
				for(int i=0;i<containerList.getLength();i++){
					Element elContainer = (Element) containerList.item(i);
					if(SCUIUtils.isVoid(elContainer.getAttribute("ActualWeightUOM")))
					elContainer.setAttribute("ActualWeightUOM",actualWeightUOMInfo[0]);
					elContainer.setAttribute("UomDescription",actualWeightUOMInfo[1]);					
				}
			
		}
		
		
		
		return outEl;
	}
}
