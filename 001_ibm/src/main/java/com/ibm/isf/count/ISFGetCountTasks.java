/*
 * Groups a page of count tasks by product and unit of measure for display. Each countTask element
 * in the response is copied into the countProduct whose itemUOM equals productId|unitOfMeasure.
 * The group is created, and its item details imported, the first time that pair appears, so item
 * details are fetched once per distinct pair. The response's NextPageToken is carried onto the new
 * countTaskList root so the caller can ask for the next page. massageInput only adds the endpoint
 * configuration after the base processing.
 */
package com.ibm.isf.count;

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

public class ISFGetCountTasks extends ISFRestBaseMashup {
	
	private static YFCLogCategory logger = YFCLogCategory
			.instance(ISFGetCountTasks.class.getName());
	
    @Override
    public Element massageInput(Element inputEl,  SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        if (logger.isVerboseEnabled()) {
              logger.verbose("=======Inside ISFGetCountTasksForExecution massageInput=="+SCXmlUtil.getString(inputEl));
        }
		 inputEl = super.massageInput(inputEl,  mashupMetaData,  uiContext);
        ISFSIMUtils.setEndPointConfig(inputEl);
        return inputEl;
    }
    
    
	@Override
	@SuppressWarnings("unused")
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
	    
		outEl = super.massageOutput(outEl,mashupMetaData,uiContext);
		if (logger.isVerboseEnabled()) {
            logger.verbose("=======original output========"+SCXmlUtil.getString(outEl));
		}
		
		NodeList tasksNL  = outEl.getElementsByTagName("countTask");
		Element countTaskList = SCXmlUtil.createDocument("countTaskList").getDocumentElement();
		countTaskList.setAttribute("NextPageToken", outEl.getAttribute("NextPageToken"));
		for (int i = 0; i < tasksNL.getLength(); i++) {
			Element currentTask = (Element)tasksNL.item(i);
			String itemID = SCXmlUtil.getAttribute(currentTask,"productId");
			String uom = SCXmlUtil.getAttribute(currentTask,"unitOfMeasure");
			// Example: tasks for A100 in EACH and A100 in CASE yield two groups, A100|EACH and
			// A100|CASE, though the product is the same.
			String uniqueItemUOM = itemID + "|" + uom;
			if (SCUtil.isVoid(uniqueItemUOM)) {
				uniqueItemUOM = "";
			}
			// The lookup runs against the new root, so it only matches groups built in this call;
			// xpathLiteral keeps quotes in the key from altering the query.
			Element countItemElem= SCXmlUtil.getXpathElement(countTaskList, "//countTaskList/countProduct[@itemUOM=" + xpathLiteral(uniqueItemUOM) + "]");
	
			if (SCUtil.isVoid(countItemElem)) {

				countItemElem = SCXmlUtil.createChild(countTaskList, "countProduct");
				countItemElem.setAttribute("itemUOM", uniqueItemUOM);
				countItemElem.setAttribute("productId", itemID);
				countItemElem.setAttribute("unitOfMeasure", uom);

				Element itemDetails = ISFItemUtils.getItemDetails(itemID, uom, uiContext);
				SCXmlUtil.importElement(countItemElem, itemDetails);
			}
			if(logger.isVerboseEnabled())
				logger.verbose("countItemElem===" + SCXmlUtil.getString(countItemElem));
			// A copy is imported, which leaves the response's task element where it was.
			SCXmlUtil.importElement(countItemElem,SCXmlUtil.getCopy(currentTask));
		}
		if(logger.isVerboseEnabled()){
			logger.verbose("outEl is:-"+SCXmlUtil.getString(countTaskList));
		}
		return countTaskList;


	}
	
	// Quotes the value as an XPath string literal so that quotes inside it cannot alter the expression.
	private static String xpathLiteral(String value) {
		// Example: a key with one kind of quote, such as O'B|EA, is wrapped in the other kind. A
		// key holding both kinds is split with concat so that each quote sits inside a literal of
		// the opposite kind.
		if (value.indexOf('\'') < 0) {
			return "'" + value + "'";
		}
		if (value.indexOf('"') < 0) {
			return "\"" + value + "\"";
		}
		return "concat('" + value.replace("'", "',\"'\",'") + "')";
	}
	
}
