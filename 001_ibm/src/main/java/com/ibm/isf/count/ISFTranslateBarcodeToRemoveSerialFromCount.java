/*
 * Handles a barcode scan that removes a serial from a count task. massageInput stores the
 * request's CountContextualInfo element in the UI context and strips it from the input;
 * massageOutput reads it back to build the count-task URL. The translation count in the output
 * decides where the serial comes from: zero falls back to a GET on the raw barcode, exactly one
 * uses the translation's SIMSerialDetail, and more than one raises YCD00064. The serial number,
 * product and unit of measure are then posted to the task's record-count endpoint, and the updated
 * task is imported into the output. massageInput must run before massageOutput on the same UI
 * context.
 */
package com.ibm.isf.count;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFTranslateBarcodeToRemoveSerialFromCount extends ISFBaseMashup {
	private static YFCLogCategory logger = YFCLogCategory.instance(ISFTranslateBarcodeToRemoveSerialFromCount.class.getName());
	/**
	 * Read contextual information, keep it in the UI context and remove it from the input
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		if (logger.isVerboseEnabled()) {
			logger.verbose("=====Inside ISFTranslateBarcodeToRemoveSerialFromCount massageInput"+ SCXmlUtil.getString(inputEl));
		}
		// add countCtxInfo to the UIContext
		Element countCtxInfo = SCXmlUtil.getChildElement(inputEl, "CountContextualInfo");
		// The element is stored before it is removed, so massageOutput can still read the count
		// request and task ids. The input is expected to carry this child.
		ISFMashupUtils.addAttributeToUIContext(uiContext, "CountContextualInfo", this, countCtxInfo);
		// Detaching it keeps the contextual info out of the returned input.
		inputEl.removeChild(countCtxInfo);
		return inputEl;
	}
	/**
	 * If barcode scan is successful return translation with record count details
	 * throw error if scan is unsuccessful
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		if (logger.isVerboseEnabled()) {
			logger.verbose("=====Inside ISFTranslateBarcodeToRemoveSerialFromCount massageOutput");
		}
		Element translation = null;
		Element serialDetail = null;
		Element translations = SCXmlUtil.getChildElement(outEl, "Translations");
		// TotalNumberOfRecords alone picks the branch below; the Translation children are not
		// counted.
		int numTransLation = SCXmlUtil.getIntAttribute(translations, "TotalNumberOfRecords");
		if (numTransLation == 0) {
			// No translation is not an error here: the barcode is retried as a serial number.
			serialDetail = getSerialWithGET(outEl, uiContext);
		}
		else if (numTransLation > 1) {
			ISFMashupUtils.throwError("YCD00064","Scanned barcode returned multiple data translations.");
		}
		else {
			// The path is Translation, then ItemContextualInfo, then SIMSerialDetail.
			translation = SCXmlUtil.getChildElement(translations, "Translation");
			Element itemCtxInfo = SCXmlUtil.getChildElement(translation, "ItemContextualInfo");
			serialDetail= SCXmlUtil.getChildElement(itemCtxInfo, "SIMSerialDetail");
		}
		Element countCtxInfo = (Element) ISFMashupUtils.getAttributeFromUIContext(uiContext, "CountContextualInfo", this,	true);
		Element countTaskOutput = removeSerialFromCount(countCtxInfo,serialDetail,uiContext); 
		// The updated count task returned by the POST becomes a child of the translation output.
		SCXmlUtil.importElement(outEl, countTaskOutput);
		if(logger.isVerboseEnabled()){
			logger.verbose("outEl ========"+SCXmlUtil.getString(outEl));
		}
		return outEl;
	}
	
	/**
	 * For countRequestId R1 and countTaskId T1 the URL is
	 * count-requests/R1/count-tasks/T1/record-count. The body is an Input element with productId
	 * and unitOfMeasure attributes and a removeSerials child whose text is the serial number.
	 */
	private Element removeSerialFromCount(Element countCtxInfo, Element serialDetail, SCUIContext uiContext){

		String relativeUrl= "count-requests/"+ countCtxInfo.getAttribute("countRequestId")+ "/count-tasks/"+countCtxInfo.getAttribute("countTaskId")+ "/record-count";
		Element postInput = SCXmlUtil.createDocument("Input").getDocumentElement();
		Element eRemoveSerialNums = SCXmlUtil.createChild(postInput, "removeSerials");
		eRemoveSerialNums.setTextContent(serialDetail.getAttribute("serialNo"));
		postInput.setAttribute("productId", serialDetail.getAttribute("productId"));
		postInput.setAttribute("unitOfMeasure", serialDetail.getAttribute("unitOfMeasure"));
		
		if (logger.isVerboseEnabled()) {
			logger.verbose("========Input is"+SCXmlUtil.getString(postInput));
		}
		Element countTaskAfterUpdate = ISFSIMUtils.postReqToSim(uiContext, relativeUrl, postInput,"isf.count.execute.recordCountTask");
		if (logger.isVerboseEnabled()) {
			logger.verbose("========Output is"+SCXmlUtil.getString(countTaskAfterUpdate));
		}
	
		return countTaskAfterUpdate;
	}
	
	/**
	 * Builds an undo URL from shipment contextual info. The default is
	 * pick-requests/{pickRequestId}/pick-tasks/{taskId}/undo-pick. A moveRequest or putawayTask
	 * entity, matched ignoring case, switches to a move-task or putaway-task path.
	 */
	private String getRestAPIEndPoint(Element shpContextualInfo) {
		
		String relativeUrl = "pick-requests/"+ shpContextualInfo.getAttribute("pickRequestId")+"/pick-tasks/"+shpContextualInfo.getAttribute("taskId")+"/undo-pick";
		if("moveRequest".equalsIgnoreCase(shpContextualInfo.getAttribute("entity"))) {
			 relativeUrl = "move-requests/"+ shpContextualInfo.getAttribute("moveRequestId")+"/move-tasks/"+shpContextualInfo.getAttribute("taskId");
			// Mode is matched case-sensitively, unlike entity, so "deposit" gets /undo-pick. For
			// example, entity putawaytask, mode DEPOSIT and taskId 9 give
			// putaway-tasks/9/undo-deposit.
			if("DEPOSIT".equals(shpContextualInfo.getAttribute("mode"))) {
				relativeUrl = relativeUrl+"/undo-deposit";
			}
			else {
				relativeUrl = relativeUrl+ "/undo-pick";
			}
		}
		else if("putawayTask".equalsIgnoreCase(shpContextualInfo.getAttribute("entity"))) {
			relativeUrl = "putaway-tasks/"+shpContextualInfo.getAttribute("taskId");
			if("DEPOSIT".equals(shpContextualInfo.getAttribute("mode"))) {
				relativeUrl = relativeUrl+"/undo-deposit";
			}
			else {
				relativeUrl = relativeUrl+"/undo-pick";
			}
			
		}
		return relativeUrl;
	}
	
	/**
	 * Looks the barcode up as a serial with GET inventory/serials/{BarCodeData}. It expects
	 * exactly one serials element in the response.
	 */
	private Element getSerialWithGET(Element outEl, SCUIContext uiContext) {
		logger.debug("Translation not found. Getting serials with GET call");
		
		
		String relativeUrl= "inventory/serials/"+ outEl.getAttribute("BarCodeData");
		logger.debug("=====relativeUrl="+relativeUrl);

		Element serialArray = ISFSIMUtils.getEntityFromSim(uiContext,relativeUrl,"isf.common.getSerial");

		if (logger.isVerboseEnabled()) logger.verbose("=====output="+   SCXmlUtil.getString(serialArray));

	
		if (SCUtil.isVoid(serialArray)) {
			ISFMashupUtils.throwError("YCD00063", "Invalid barcode data scanned.");
		}
	
		// getElementsByTagName searches every descendant of the response root, so nested serials
		// elements are counted too.
		NodeList serialNL = serialArray.getElementsByTagName("serials");
	
	
		int numSerials = serialNL.getLength();
		// An empty list reports the same YCD00063 code as a void response, with a slightly
		// different message.
		if (numSerials==0) {
			ISFMashupUtils.throwError("YCD00063", "Invalid barcode scanned.");
		}
		else if (numSerials > 1) {
			ISFMashupUtils.throwError("YCD00064","Scanned barcode returned multiple data translations.");	
		} 
		else {
			return (Element)serialNL.item(0);
		}
		return null;   
	}	
}
