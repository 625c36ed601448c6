package com.ibm.isf.inventory.lookup;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFSearchCatalogIndexMashup extends ISFBaseMashup{

	private static YFCLogCategory logger = YFCLogCategory
			.instance(ISFSearchCatalogIndexMashup.class.getName());
	
	/**
	 * This Method is override for massageOutput and invokes ISFBaseMashup massageOutput.
	 * 
	 * The input element will be searchCatalogIndex output.
	 * 	For each returned item the SIM REST api is called to get the number of units for the item per location.
	 * 
	 *   This API will return searchCatalogIndex output with additional attribute count. 
	 *   The number of units for item.
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {

		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		
		if(logger.isVerboseEnabled()){
			logger.verbose("=======original output========"+SCXmlUtil.getString(outEl));
		}
		
		// A new itemInventoryList root replaces the catalog output. Its attributes are copied from
		// the catalog output root.
		Element output = SCXmlUtil.createDocument("itemInventoryList").getDocumentElement();
		SCXmlUtil.setAttributes(outEl, output);
		
		if(!SCUtil.isVoid(outEl)) {
			// Iterate the item list and wrap each item in an itemInventory element
			Element eItemList = SCXmlUtil.getChildElement(outEl,  "ItemList");
			List<Element> lItemList = SCXmlUtil.getChildrenList(eItemList);
			
			if((null != lItemList) && (lItemList.size() > 0)) {
				Iterator<Element> iterator = lItemList.iterator();
				
				while(iterator.hasNext()) {
					Element eItem = (Element) iterator.next();

					// Each catalog item gets its own itemInventory wrapper, which receives the
					// count and then a copy of the item.
					Element inventoryItem = SCXmlUtil.createChild(output, "itemInventory");
					
					Element ePrimaryInformation = SCXmlUtil.getChildElement(eItem, "PrimaryInformation");
					String sItemImageUrl =  ISFMashupUtils.getItemImageUrl(ePrimaryInformation);
					// Every item must have PrimaryInformation. The image URL is stamped on it
					// before the item is copied into the wrapper.
					ePrimaryInformation.setAttribute("ImageURL", sItemImageUrl);
					
					// get the total inventory of the product by calling sim rest api
					stampInventoryInformation(inventoryItem, eItem, uiContext);
					
					SCXmlUtil.importElement(inventoryItem, eItem);
					
				}
			}
		}
		return output;
	}
	
	/**
	 * This Method calls the SIM REST API inventory/products/{productId}/summary?group_by=locationId
	 * to get the count for item at each location.
	 * This method is used to calculate the total amount of inventory for product
	 * 
	 * @param inventoryItem
	 * @param eItem
	 * @param uiContext
	 */
	private void stampInventoryInformation(Element inventoryItem, Element eItem, SCUIContext uiContext) {
		
		// Example path:
		// inventory/products/<ItemID>/summary?group_by=locationId&unitOfMeasure=<UOM>, which
		// yields one itemInventory per location.
		String relativeUrl = "inventory/products/"
							+ eItem.getAttribute("ItemID")
							+ "/summary?group_by=locationId&unitOfMeasure="
							+ eItem.getAttribute("UnitOfMeasure");

		Element inventoryOutput = ISFSIMUtils.getEntityFromSim(uiContext, relativeUrl, "isf.inventory.lookup.getItemInventoryTotal");

		if(logger.isVerboseEnabled()){
			logger.verbose("inventoryOutput == "+ SCXmlUtil.getString(inventoryOutput));
		}
		
		
		// calculate total amount in inventory
		double total = 0;
		// Per-location counts of 1, 2 and 5 give count 8 on the wrapper.
		NodeList invList = inventoryOutput.getElementsByTagName("itemInventory");
		for(int i = 0; i < invList.getLength(); i++){
			total+= SCXmlUtil.getDoubleAttribute((Element)invList.item(i), "count");
		}
		
		SCXmlUtil.setAttribute(inventoryItem, "count", total);
	}
}
