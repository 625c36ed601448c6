/*
 * Returns one item's details with its inventory records attached. massageInput saves non-empty
 * ItemID and UnitOfMeasure into the UI context and leaves the input unchanged. massageOutput reads
 * both back and fetches the item details. It sums the count of every itemInventory in the REST
 * response into TotalCount and imports the whole response under the item details element, which
 * becomes the returned root. The output step relies on the input step having stored both values
 * for this mashup.
 */
package com.ibm.isf.inventory.lookup;

import com.ibm.isf.common.mashups.ISFRestBaseMashup;
import com.ibm.isf.mashups.utils.ISFItemUtils;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetItemInventoryDetails extends ISFRestBaseMashup{
	
	private static YFCLogCategory logger = YFCLogCategory
			.instance(ISFGetItemInventoryDetails.class.getName());
	
	/** 
	 * Override of the massageInput method in ISFRestBaseMashup
	 * 
	 * 
	 * @param inputEl
	 *            Element
	 * @param mashupMetaData
	 *            SCUIMashupMetaData
	 * @param uiContext
	 *            SCUIContext
	 * @return
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, 
										SCUIContext uiContext) {
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		
		// A void input from the base class is returned at once, and nothing is saved to the
		// context.
		if(SCUtil.isVoid(inputEl)){
			return inputEl;
		}
		
		if(logger.isVerboseEnabled()){
			logger.verbose("=======original input========"+SCXmlUtil.getString(inputEl));
		}
		String itemID = inputEl.getAttribute("ItemID");
		// Empty values are not stored in the context.
		if(!SCUtil.isVoid(itemID)){
			ISFMashupUtils.addAttributeToUIContext(uiContext, "ItemID", this, itemID);
		}
		String uom = inputEl.getAttribute("UnitOfMeasure");
		if(!SCUtil.isVoid(uom)){
			ISFMashupUtils.addAttributeToUIContext(uiContext, "UnitOfMeasure", this, uom);
		}
		
		return inputEl;
	}
	
	
	/** 
	 * Override of the massageOutput method in ISFRestBaseMashup
	 * Result is massaged for binding screen models
	 * 
	 * @param outEl
	 *            Element
	 * @param mashupMetaData
	 *            SCUIMashupMetaData
	 * @param uiContext
	 *            SCUIContext
	 * @return
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);

		if(logger.isVerboseEnabled()){
			logger.verbose("=======original output========"+SCXmlUtil.getString(outEl));
		}
		
		// These keys must match the ones written in massageInput.
		String itemId = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "ItemID", this, true);
		String uom = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "UnitOfMeasure", this, true);
		
		Element itemDetails = ISFItemUtils.getItemDetails(itemId, uom, uiContext);
		
		// calculate total amount in inventory
		double total = 0;
		// Counts are summed across all itemInventory elements; for example, 2, 5 and 0.5 give a
		// TotalCount of 7.5.
		NodeList invList = outEl.getElementsByTagName("itemInventory");
		for(int i = 0; i < invList.getLength(); i++){
			total+= SCXmlUtil.getDoubleAttribute((Element)invList.item(i), "count");
		}
		
		SCXmlUtil.setAttribute(itemDetails, "TotalCount", total);
		// The REST response is nested under the item details, so callers receive the item element
		// as root instead of the original response.
		SCXmlUtil.importElement(itemDetails, outEl);
		if(logger.isVerboseEnabled()){
			logger.verbose("=======final output========"+SCXmlUtil.getString(itemDetails));
		}
		return itemDetails;
	}
}
