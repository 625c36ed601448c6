package com.ibm.isf.outboundShipment.summary;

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

/**
 * <p>
 * Stamps the tracking URL and the container weight UOM with its description on the container list output.
 * </p>
 *
 */
public class ISFShipmentSummaryGetContainerList extends ISFBaseMashup {
	
	/**
	 * Remove isTrackingURLRequired attribute
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,SCUIContext uiContext) { 
		// The flag only steers this class. It is kept in the UI context and removed so it is not
		// sent to the API.
		super.massageInput(inputEl, mashupMetaData, uiContext);
		if(!SCUtil.isVoid(inputEl)){
			
			String isTrackingURLRequired = SCXmlUtil.getAttribute(inputEl, "isTrackingURLRequired");
			if(!SCUIUtils.isVoid(isTrackingURLRequired)){
				// Any non-empty value is stored, but massageOutput acts only on "Yes".
				ISFMashupUtils.addAttributeToUIContext(uiContext,"pack_isTrackingURLRequired", this,isTrackingURLRequired);
				inputEl.removeAttribute("isTrackingURLRequired");
			}
		}
		return inputEl;
	}
	
	
	/**
	 * Stamp the tracking URL on the container list output if required.
	 * Set the appropriate ActualWeightUOM and UomDescription on all containers.
	 * Iterates all containers and sets the weight UOM on the other containers if it is empty.
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageOutput(outEl, mashupMetaData, uiContext);
		if(SCUtil.isVoid(outEl)){
			// A void output ends processing and yields null instead of the element.
			return null;
		}
		
		String isTrackingURLRequired = (String)ISFMashupUtils.getAttributeFromUIContext(uiContext,"pack_isTrackingURLRequired", this);
		if(SCUIUtils.equals(isTrackingURLRequired, "Yes")){
			ShipmentUtils.stampTrackingURL(uiContext, outEl);
		}
		
		NodeList containerList = outEl.getElementsByTagName("Container");
		
		// The first container's weight UOM serves as the default for all others.
		Element container = (Element) containerList.item(0);
		
		// With no containers, neither the UOM nor the description is stamped.
		if(!SCUIUtils.isVoid(container)){
			String actualWeightUOM = container.getAttribute("ActualWeightUOM");
			// The code reads index 0 as the UOM code and index 1 as its description.
			String[] actualWeightUOMInfo = ISFDataProviderUtils.getActualWeightUOMDescription(uiContext,actualWeightUOM);
			//Iterate all the containers and update the weightUOM and Description if its null
			for(int i = 0 ; i < containerList.getLength(); i++){
				Element elContainer = (Element)containerList.item(i);
				if(SCUIUtils.isVoid(elContainer.getAttribute("ActualWeightUOM"))) {
					elContainer.setAttribute("ActualWeightUOM", actualWeightUOMInfo[0]);
				}
				// Every container gets the description of the first container's UOM, even one that
				// keeps a different UOM of its own.
				elContainer.setAttribute("UomDescription",	actualWeightUOMInfo[1]);
			}
		}
	
	return outEl;
	}
	
}
