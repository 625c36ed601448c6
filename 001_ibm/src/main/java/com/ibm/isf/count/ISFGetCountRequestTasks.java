/*
 * Regroups the count tasks of a count request by product and unit of measure, attaching item
 * details once per pair and nesting each recount under the task it recounts. Tasks carrying an
 * originalTaskId are recounts and are kept in a map instead of being listed. Each other task goes
 * into the countProduct for its productId|unitOfMeasure key, which is created and filled with item
 * details on first sight. A task naming a recountTaskId gets a recountTask child holding a copy of
 * that recount. massageInput only adds the endpoint configuration after the base processing.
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

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetCountRequestTasks extends ISFRestBaseMashup {
	
	private static YFCLogCategory logger = YFCLogCategory
			.instance(ISFGetCountRequestTasks.class.getName());
	
    @Override
    public Element massageInput(Element inputEl,  SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        if (logger.isVerboseEnabled()) {
              logger.verbose("=======Inside ISFGetCountRequest massageInput=="+SCXmlUtil.getString(inputEl));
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
		HashMap<String, Element> recountTaskMap = new HashMap<String, Element>();
		Element finalOutput = SCXmlUtil.createDocument("countTasksList").getDocumentElement();
		SCXmlUtil.setAttributes(outEl, finalOutput);
		NodeList tasksNL  = outEl.getElementsByTagName("countTasks");
		Element countItemElem = null;
		for (int i = 0; i < tasksNL.getLength(); i++) {
			Element currentTask = (Element)tasksNL.item(i);
			// Recounts are stored by their own countTaskId so an original task can find them when
			// it is reached.
			if(!SCUtil.isVoid(currentTask.getAttribute("originalTaskId"))) {
				recountTaskMap.put(currentTask.getAttribute("countTaskId"), SCXmlUtil.getCopy(currentTask));
			}
			else {
			
				String itemID = currentTask.getAttribute("productId");
				String uom = currentTask.getAttribute("unitOfMeasure");
				String uniqueItemUOM = itemID + "|" + uom;
				if (SCUtil.isVoid(uniqueItemUOM)) {
					uniqueItemUOM = "";
				}
				// Values pass through xpathLiteral so a quote in a product ID or UOM cannot break
				// the expression.
				countItemElem = SCXmlUtil.getXpathElement(finalOutput, "//countTasksList/countProduct[@itemUOM=" + xpathLiteral(uniqueItemUOM) + "]");
				if (SCUtil.isVoid(countItemElem)) {

					countItemElem = SCXmlUtil.createChild(finalOutput, "countProduct");
					countItemElem.setAttribute("itemUOM", uniqueItemUOM);
					countItemElem.setAttribute("productId", itemID);
					countItemElem.setAttribute("unitOfMeasure", uom);

					Element itemDetails = ISFItemUtils.getItemDetails(itemID, uom, uiContext);
					SCXmlUtil.importElement(countItemElem, itemDetails);
				}
				String recountTaskId = currentTask.getAttribute("recountTaskId");
				if(!SCUtil.isVoid(recountTaskId)) {
					Element recountTask = recountTaskMap.get(recountTaskId);
					// When the recount comes after its original in the response it is not yet in
					// the map, so it is looked up in the response by countTaskId.
					if(SCUtil.isVoid(recountTask)) {
						Element recountTaskInList =SCXmlUtil.getXpathElement(outEl, "//countTasksList/countTasks[@countTaskId=" + xpathLiteral(recountTaskId) + "]");
						recountTask = SCXmlUtil.getCopy(recountTaskInList);
					}
					// The recount is attached to the task in the response before the copy below is
					// taken, so the copy carries it.
					Element recount = SCXmlUtil.createChild(currentTask, "recountTask");
					SCXmlUtil.importElement(recount,recountTask);
				}
			
				SCXmlUtil.importElement(countItemElem,SCXmlUtil.getCopy(currentTask));
			}		
		}
		
		if(logger.isVerboseEnabled()){
			logger.verbose("finalOutput is:-"+SCXmlUtil.getString(finalOutput));
		}
		return finalOutput;


	}
	
	// Quotes the value as an XPath string literal so that quotes inside it cannot alter the expression.
	private static String xpathLiteral(String value) {
		// Example: O'Neil has a single quote but no double quote, so it is wrapped in double
		// quotes. A value like a'b"c has both kinds, so it becomes concat('a',"'",'b"c').
		if (value.indexOf('\'') < 0) {
			return "'" + value + "'";
		}
		if (value.indexOf('"') < 0) {
			return "\"" + value + "\"";
		}
		return "concat('" + value.replace("'", "',\"'\",'") + "')";
	}
	
}
