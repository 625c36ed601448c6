/*
 * Handles inventory dedications for a location. The input passes through the parent hook and then
 * through ISFSIMUtils.setEndPointConfig. The output is tagged with a DedicationType read from its
 * first invDedication entry. When that type is product, each entry with a productId gets item
 * details.
 */
package com.ibm.isf.configuration;

import com.ibm.isf.common.mashups.ISFRestBaseMashup;
import com.ibm.isf.mashups.utils.ISFItemUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetInvDedicationForLocation extends ISFRestBaseMashup{

	private static YFCLogCategory logger =YFCLogCategory.instance(ISFGetInvDedicationForLocation.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		if (logger.isVerboseEnabled())
			logger.verbose("=======Inside ISFGetInvDedicationForLocation massageInput=="+SCXmlUtil.getString(inputEl));

		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);

		ISFSIMUtils.setEndPointConfig(inputEl);	

		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);

		if (logger.isVerboseEnabled())
			logger.verbose("=======original output========" + SCXmlUtil.getString(outEl));

		//Check if inv dedication type is product or inventory status
		NodeList dedicationNL = outEl.getElementsByTagName("invDedication");
		// Only the first entry decides the type: a non-blank productId gives product, otherwise a
		// non-blank inventoryStatus gives inventoryStatus. With neither, or with no entries at
		// all, no DedicationType is set.
		if(dedicationNL.getLength()>0) {
			if(!SCUtil.isVoid(((Element)dedicationNL.item(0)).getAttribute("productId")))
				outEl.setAttribute("DedicationType", "product");
			else if(!SCUtil.isVoid(((Element)dedicationNL.item(0)).getAttribute("inventoryStatus")))
				outEl.setAttribute("DedicationType", "inventoryStatus");
		}

		// Item details are added only for product, and each entry must still have its own
		// productId, so a later entry without one is left as it is.
		if("product".equals(outEl.getAttribute("DedicationType"))) {
			//Massage the output to get the item details for model id
			for(int i=0; i< dedicationNL.getLength(); i++) {
				Element dedication = (Element) dedicationNL.item(i);
				if(!SCUtil.isVoid(dedication.getAttribute("productId"))) {
					
					String itemID = dedication.getAttribute("productId");
					String uom = dedication.getAttribute("unitOfMeasure");
					// There is one lookup per product entry, keyed by its productId and
					// unitOfMeasure, and the result is imported into that same dedication element.
					Element itemDetails =  ISFItemUtils.getItemDetails(itemID, uom, uiContext);
	                
					if (logger.isVerboseEnabled())
						logger.verbose("***** Item details *****" + SCXmlUtil.getString(itemDetails));

					SCXmlUtil.importElement(dedication, itemDetails);
				}
			}

		}

		return outEl;
	}




}
