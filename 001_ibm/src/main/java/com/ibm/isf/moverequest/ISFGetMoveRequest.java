/*
 * Mashup that reads move requests from the store inventory system and reshapes them for the UI.
 * massageInput adds the endpoint config and saves the GroupByLocation and GroupBlankLocations
 * choices in the UI context. massageOutput reads those choices back after attaching item details
 * and display serials to every moveTasks element. When grouping by source or target location is
 * requested, massageOutput moves each task under a list element for its location. Because the
 * grouping choice travels only through the UI context, massageInput must run first for the same
 * mashup instance.
 */
package com.ibm.isf.moverequest;

import com.ibm.isf.common.mashups.ISFRestBaseMashup;
import com.ibm.isf.mashups.utils.ISFItemUtils;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * mashup to get move request from SIM
 */
public class ISFGetMoveRequest extends ISFRestBaseMashup {
	
	private static YFCLogCategory logger=YFCLogCategory.instance(ISFGetMoveRequest.class.getName());


	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if(logger.isVerboseEnabled()){
			logger.verbose("=======Inside ISFGetMoveRequest massageInput=="+SCXmlUtil.getString(inputEl));
		}
		// The base class result replaces inputEl, so the endpoint config and the attribute reads
		// apply to the massaged element.
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		ISFSIMUtils.setEndPointConfig(inputEl);
		
		//put grouping attributes in context for massageOutput
		String grpByAttr = inputEl.getAttribute("GroupByLocation");
		// Only non-void values are stored, so massageOutput reads a void value and skips grouping
		// when none was requested.
		if(!SCUtil.isVoid(grpByAttr))
			ISFMashupUtils.addAttributeToUIContext(uiContext, "GroupByLocation", this, grpByAttr);
		String grpBlankLocation=inputEl.getAttribute("GroupBlankLocations");
		if(!SCUtil.isVoid(grpBlankLocation))
			ISFMashupUtils.addAttributeToUIContext(uiContext, "GroupBlankLocations", this, grpBlankLocation);

		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		
		if(logger.isVerboseEnabled()){
			logger.verbose("=======original output========"+SCXmlUtil.getString(outEl));
		}
		// Stamping runs before grouping, so the copies moved into location lists already carry
		// item details and DisplaySerial.
		stampItemAttributesAndDisplaySerials(outEl, uiContext);

		String grpByLocAttr = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "GroupByLocation", this, true);
		String grpBlankLocation=(String)ISFMashupUtils.getAttributeFromUIContext(uiContext, "GroupBlankLocations", this, true);
		if(!SCUtil.isVoid(grpByLocAttr)) {
			String listTag = "";
			// Maps the grouping attribute to its list tag. Any other value returns the output
			// stamped but ungrouped.
			if("sourceLocationId".equals(grpByLocAttr)) {
				listTag = "moveSourceLocations";
			} else if("targetLocationId".equals(grpByLocAttr)) {
				listTag = "moveTargetLocations"; 
			} else {
				return outEl;
			}
			NodeList moveTasksNL = outEl.getElementsByTagName("moveTasks");
			Element locElem = null;
			// Walks backwards over a live NodeList. Each pass removes the task at i and places a
			// copy in a list element appended to outEl, so indices below i still reach the
			// unprocessed original tasks. As a result, tasks T1 and T2 at location A end up in A's
			// list in the order T2, T1.
			for (int i = moveTasksNL.getLength()-1; i >= 0; i--) {
				Element currentMoveTask = (Element) moveTasksNL.item(i);
				String grpByLocValue = currentMoveTask.getAttribute(grpByLocAttr);
				// Turns a missing location into "" so that blank-location tasks can share one list
				// whose attribute is empty.
				if(SCUtil.isVoid(grpByLocValue))
					grpByLocValue = "";
				//blank location without grouping of blank locations gets its own list element
				if(SCUtil.isVoid(grpByLocValue)&&!"Y".equalsIgnoreCase(grpBlankLocation))
					locElem = SCXmlUtil.createChild(outEl, listTag);
				else {
					// For sourceLocationId "A1" the query is
					// "//moveRequests/moveSourceLocations[@sourceLocationId='A1']". A new list
					// element is created only when no list element for that value exists yet.
					locElem = SCXmlUtil.getXpathElement(outEl, "//moveRequests/"+listTag+"[@"+grpByLocAttr+"='"+grpByLocValue+"']");
					if(SCUtil.isVoid(locElem)) 
						locElem = SCXmlUtil.createChild(outEl, listTag);
				}
				locElem.setAttribute(grpByLocAttr, grpByLocValue);
				if(logger.isVerboseEnabled())
					logger.verbose("locElem==="+SCXmlUtil.getString(locElem));

				// A copy is imported before the original is removed, because the original node is
				// about to leave the tree.
				SCXmlUtil.importElement(locElem, SCXmlUtil.getCopy(currentMoveTask));
				SCXmlUtil.removeNode(currentMoveTask);
			}
		}
		if(logger.isVerboseEnabled()){
			logger.verbose("outEl is:-"+SCXmlUtil.getString(outEl));
		}		
		return outEl;
	}

	/**
	 * For each task, looks up item details by productId and unitOfMeasure, imports them as a
	 * child, and stamps DisplaySerial with no scanned serial.
	 */
	private void stampItemAttributesAndDisplaySerials(Element outEl, SCUIContext uiContext) {
		NodeList moveTasksNL = outEl.getElementsByTagName("moveTasks");
		for (int i = 0; i < moveTasksNL.getLength(); i++) {
			Element currentMoveTask = (Element) moveTasksNL.item(i);
			Element itemDetails = ISFItemUtils.getItemDetails(currentMoveTask.getAttribute("productId"),currentMoveTask.getAttribute("unitOfMeasure"), uiContext);
			SCXmlUtil.importElement(currentMoveTask,itemDetails);
			ISFSIMUtils.stampDisplaySerial(currentMoveTask,null);
		}
	}
}
