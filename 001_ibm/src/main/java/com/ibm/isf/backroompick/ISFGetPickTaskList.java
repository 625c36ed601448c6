package com.ibm.isf.backroompick;

import com.ibm.isf.common.mashups.ISFRestBaseMashup;
import com.ibm.isf.mashups.utils.ISFItemUtils;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *<p>
 * 
 * ISFGetPickTaskList gets the pick tasks of a pick request through the REST base mashup.								<br>
 * Output includes item details from ItemMaster for the product of each pick task, and its DisplaySerial.				<br>
 * If any requested products are shorted, it also sends out children element ShortedProducts with itemDetails 			<br>
 * If GroupByLocation is sourceLocationId, pick tasks are grouped under pickLocations elements.						<br>
 * </p>
 *
 */
public class ISFGetPickTaskList extends ISFRestBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory.instance(ISFGetPickTaskList.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		if (logger.isVerboseEnabled()) {
			logger.verbose("=======Inside ISFGetPickRequest massageInput=="+SCXmlUtil.getString(inputEl));
		}

		//call super to create input xml for REST service
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);

		//SIM endpoint configuration
		ISFSIMUtils.setEndPointConfig(inputEl);

		// Read from the input produced by super.massageInput. It is kept in the UI context because
		// massageOutput has no access to the input.
		String grpByAttr = inputEl.getAttribute("GroupByLocation");
		if(!SCUtil.isVoid(grpByAttr)){
			ISFMashupUtils.addAttributeToUIContext(uiContext, "GroupByLocation", this, grpByAttr);
		}

		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		//call super to convert output xml from REST service
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);

		if (logger.isVerboseEnabled()) {
			logger.verbose("=======original output========"+SCXmlUtil.getString(outEl));
		}

		//stamp item attributes from Item master for product on each pick task 
		stampItemAttributesAndDisplaySerials(outEl, uiContext);

		//stamp item attributes from Item master for shorted product
		stampItemAttributesForShortedProduct(outEl, uiContext);

		//get group by attribute from uiContext
		String grpByLocAttr = (String)ISFMashupUtils.getAttributeFromUIContext(uiContext, "GroupByLocation", this, true);
		// Only "sourceLocationId" triggers grouping. Any other non-empty value returns the output
		// ungrouped, though item details and ShortedProducts are already stamped.
		if(!SCUtil.isVoid(grpByLocAttr)){
			String listTag = "";
			if(!"sourceLocationId".equals(grpByLocAttr)){
				return outEl;
			}else{
				listTag="pickLocations";
			}
			NodeList pickTasksNL = outEl.getElementsByTagName("pickTasks");
			// Walks backwards because the NodeList is live. Each step removes a task and adds its
			// copy later in the document, so only indexes below i still hold unmoved tasks.
			for(int i = pickTasksNL.getLength()-1; i >= 0; i--){
				Element currentMoveTask = (Element)pickTasksNL.item(i);
				String grpByLocValue = currentMoveTask.getAttribute(grpByLocAttr);
				if(SCUtil.isVoid(grpByLocValue)){
					// Tasks lacking the attribute share one group with an empty value.
					grpByLocValue="";
				}
				// Matches only when the grouping elements sit under an element named pickRequest.
				Element locElem=SCXmlUtil.getXpathElement(outEl, "//pickRequest/"+listTag+"[@"+ grpByLocAttr +"='"+ grpByLocValue +"']");
				if(SCUtil.isVoid(locElem)){
					locElem = SCXmlUtil.createChild(outEl, listTag);
					locElem.setAttribute(grpByLocAttr, grpByLocValue);
				}
				if (logger.isVerboseEnabled()) {
					logger.verbose("locElem==="+SCXmlUtil.getString(locElem));
				}
				SCXmlUtil.importElement(locElem, SCXmlUtil.getCopy(currentMoveTask));
				SCXmlUtil.removeNode(currentMoveTask);
			}
		}

		if (logger.isVerboseEnabled()) {
			logger.verbose("outEl is:-"+SCXmlUtil.getString(outEl));
		}

		return outEl;

	}

	/**
	 * This method loops thru each pickTasks element in outEl and does a dependent call 
	 * to get item attributes from Item master for each pickTasks element.
	 * 
	 * It then stamps the DisplaySerial on the pick task.
	 * 
	 * @param outEl
	 * @param uiContext
	 */
	private void stampItemAttributesAndDisplaySerials(Element outEl,SCUIContext uiContext) {
		//Get All pick task elements
		NodeList pickTasksNL = outEl.getElementsByTagName("pickTasks");
		// One item lookup is made per task, so repeated products are looked up again.
		for(int i = 0; i < pickTasksNL.getLength(); i++){
			Element currentTask = (Element)pickTasksNL.item(i);
			Element itemDetails = ISFItemUtils.getItemDetails(currentTask.getAttribute("productId"), currentTask.getAttribute("unitOfMeasure"), uiContext);
			//import Item details to pick task element
			SCXmlUtil.importElement(currentTask, itemDetails);

			//stamp DisplaySerial on the pick task
			ISFSIMUtils.stampDisplaySerial(currentTask, null);
		}
	}

	private void stampItemAttributesForShortedProduct(Element outEl,SCUIContext uiContext) {
		// ShortedProducts is always appended, and stays empty when nothing is short.
		Element shortedProducts = SCXmlUtil.createChild(outEl, "ShortedProducts");
		ArrayList<Element> requestedProducts = SCXmlUtil.getChildren(outEl, "requestedProducts");
		for(int i=0; i<requestedProducts.size();i++){
			Element currentProduct = requestedProducts.get(i);
			// The quantity is truncated to int: 0.5 becomes 0 and is not treated as short, while
			// 1.7 becomes 1 and is.
			if((int)Double.parseDouble(currentProduct.getAttribute("shortageQuantity")) > 0){
				Element itemDetails = ISFItemUtils.getItemDetails(currentProduct.getAttribute("productId"), currentProduct.getAttribute("unitOfMeasure"), uiContext);
				//import Item details to requested product element
				SCXmlUtil.importElement(currentProduct, itemDetails);
				// The copy is taken after the item details were imported, so the shorted entry
				// carries them too.
				SCXmlUtil.importElement(shortedProducts, SCXmlUtil.getCopy(currentProduct));
			}
		}
	}

}
