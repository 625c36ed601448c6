/*
 * Groups a shipment's containers by carrier SCAC to build a package list. massageInput stamps the
 * next day as the expected shipment date when the input has a Shipment child. massageOutput
 * localizes each container's carrier name and removes containers without a SCAC. It counts
 * packages per SCAC in a cloned container, then writes one Carrier per SCAC under a new Carriers
 * element, with "others" placed last. Finally calculateTotalContainerCount sums the per-carrier
 * counts into TotalContainers.
 */
package com.ibm.isf.outboundShipment.confirmShipment;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.core.utils.ISFDataProviderUtils;
import com.ibm.isf.core.utils.ISFSessionUtils;
import com.ibm.isf.receiving.shipment.utils.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetPackagelistForSCAC extends ISFBaseMashup{
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		// The base result is not kept; inputEl itself is checked and returned.
		super.massageInput(inputEl, mashupMetaData, uiContext);

		if (!SCUIUtils.isVoid(inputEl) && !SCUIUtils.isVoid(SCXmlUtil.getChildElement(inputEl, "Shipment"))) {
			ShipmentUtils.stampNextDayAsExpectedShipmentDate(inputEl);
		}
		
		return inputEl;
	}
	
	
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		if (!SCUIUtils.isVoid(eOutput)) {
				
			Element carriers = SCXmlUtil.createChild(eOutput, "Carriers");
			// The map keys are SCAC codes and its values are clones carrying TotalPackages.
			// Because it is a HashMap, the order of the regular Carrier elements is not the order
			// of the input.
			Map<String, Element> containerSCACMap = new HashMap<String, Element>();
			
			// The session's CurrentStore supplies the EnterpriseCode used for the SCAC description
			// lookup.
			YFCElement currentStore = (YFCElement) ISFSessionUtils.getObjFromSession(uiContext.getSession(), "CurrentStore");
			
			NodeList containerList = eOutput.getElementsByTagName("Container");
			for( int i=0; i< containerList.getLength(); i++){
				Element containerElem = (Element)containerList.item(i);
				String scac = SCXmlUtil.getAttribute(containerElem, "SCAC");
				if(!SCUIUtils.isVoid(scac)) {
					String scacDescription = ISFDataProviderUtils.getScacDescriptionByScac(uiContext, currentStore.getAttribute("EnterpriseCode"), scac);
					// When no description is found, the SCAC code itself is passed to
					// localization.
					scacDescription = (SCUIUtils.isVoid(scacDescription) ? scac : scacDescription);
					String localizedScac = SCUILocalizationHelper.getDBString(uiContext, scacDescription);
					// DisplaySCAC is set only when localization yields a non-blank string.
					if(!SCUIUtils.isVoid(localizedScac)) {
						containerElem.setAttribute("DisplaySCAC", localizedScac);
					}
				} else {
					SCXmlUtil.removeNode(containerElem);
					// The node list is live, so the next container moved to this index
					i--;
				}
				// update SCAC code count if already exists in HashMap
				if(containerSCACMap.containsKey(scac)){
					Element oContianerElem = containerSCACMap.get(scac);
					SCXmlUtil.setAttribute(oContianerElem, "TotalPackages", SCXmlUtil.getIntAttribute(oContianerElem, "TotalPackages") + 1);
				}else{
					// A deep clone of the first container seen for each SCAC becomes the grouped
					// record, so it carries that container's attributes, including DisplaySCAC.
					Element clonedContainerElem = (Element) containerElem.cloneNode(true);
					SCXmlUtil.setAttribute(clonedContainerElem, "TotalPackages", 1);
					// The "others" group gets a fixed DisplaySCAC key instead of the localized
					// description.
					if( "others".equals(scac) ){
						SCXmlUtil.setAttribute(clonedContainerElem, "SCAC", "others");
						SCXmlUtil.setAttribute(clonedContainerElem, "DisplaySCAC", "other_carrier_desc");
					}
					// A blank SCAC is never stored, so containers without a SCAC produce no
					// Carrier.
					if( !YFCCommon.isVoid(scac) ){
						containerSCACMap.put(scac, clonedContainerElem );
					}
				}
			}
					
			// construct the output structure for mashup
			List<String> keys = new ArrayList<String>(containerSCACMap.keySet());
			if(keys.size()>0){
				Iterator<String> keysItr = keys.iterator();
				while(keysItr.hasNext()){
					String oScac = keysItr.next();
					// "others" is skipped here and appended after the loop, so it is always the
					// last Carrier.
					if( !"others".equals(oScac) ){
						Element contElem = containerSCACMap.get(oScac);
						Element carrierElem  = SCXmlUtil.createChild(carriers, "Carrier");
						// Each SCAC other than "others" yields one Carrier element built from its
						// grouped clone.
						SCXmlUtil.setAttributes(contElem,carrierElem);
					}
				}
				Element otherContElem = containerSCACMap.get("others");
				if(!SCUIUtils.isVoid(otherContElem)){
					Element ohterCarrierElem = SCXmlUtil.createChild(carriers, "Carrier");
					SCXmlUtil.setAttributes(otherContElem,ohterCarrierElem);
				}
				
			}
			
			// This runs after Carriers is filled, because it reads the TotalPackages values
			// written there.
			calculateTotalContainerCount(eOutput);
			
		}
		
		return eOutput;
	}

	/**
	 * Sums the TotalPackages of all carriers and stamps it as TotalContainers.
	 */
	private void calculateTotalContainerCount(Element eOutput) {
		int count =0;
		Element carriersElem =SCXmlUtil.getChildElement(eOutput, "Carriers");
		Iterator<Element> it = SCXmlUtil.getChildren(carriersElem);
		while( it.hasNext()){
			Element carrierElem = it.next();
			// For example, carriers with TotalPackages 3 and 2 give 5; with no Carrier children
			// the count stays 0.
			count = count + SCXmlUtil.getIntAttribute(carrierElem, "TotalPackages");
		}
		eOutput.setAttribute("TotalContainers",count+"");
	}

}
