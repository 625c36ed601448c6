/*
 * Enriches an inventory list from the REST base mashup with item details for each record.
 * massageInput only logs the input after the base class processes it. massageOutput visits every
 * itemInventory element, takes the product id from groupByValue and the unit of measure from the
 * additionalAttributes child, and imports the details fetched for that pair into the record. The
 * list keeps its original root.
 */
package com.ibm.isf.inventory.lookup;

import com.ibm.isf.common.mashups.ISFRestBaseMashup;
import com.ibm.isf.mashups.utils.ISFItemUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetItemInventoryList extends ISFRestBaseMashup {
	
	private static YFCLogCategory logger = YFCLogCategory
			.instance(ISFGetItemInventoryList.class.getName());

	/** 
	 * Override of the massageInput method in ISFRestBaseMashup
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
		
		// A void input is returned unchanged without logging.
		if(SCUtil.isVoid(inputEl)){
			return inputEl;
		}
		
		if(logger.isVerboseEnabled()){
			logger.verbose("=======original input========"+SCXmlUtil.getString(inputEl));
		}
		
		
		
		return inputEl;
	}
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);

		if(logger.isVerboseEnabled()){
			logger.verbose("=======original output========"+SCXmlUtil.getString(outEl));
		}
		
		// attach the item details to each inventory record
		NodeList invList = outEl.getElementsByTagName("itemInventory");
		Element invItem = null;
		// One item-details lookup runs per record, so a product appearing in several records is
		// fetched each time.
		for(int i = 0; i < invList.getLength(); i++){
			invItem = (Element)invList.item(i);
			String itemID = invItem.getAttribute("groupByValue"); // groupByValue attribute would have the product id
			
			// Each record needs an additionalAttributes child, or this call fails on a null
			// element.
			String uom = SCXmlUtil.getChildElement(invItem, "additionalAttributes").getAttribute("unitOfMeasure");
			
			// The details are appended inside the record itself, so each itemInventory carries its
			// own item data.
			SCXmlUtil.importElement(invItem, ISFItemUtils.getItemDetails(itemID, uom, uiContext));
		}
		
		if(logger.isVerboseEnabled()){
			logger.verbose("=======final output========"+SCXmlUtil.getString(outEl));
		}

		return outEl;
	}
}
