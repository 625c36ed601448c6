/*
 * Builds REST requests to the store inventory system as "RESTData" XML elements and sends each one
 * through a named mashup. It also provides helpers that stamp serial and inventory attributes onto
 * task elements. Each wrapper builds a relative path and hands it to one of four request builders:
 * GET, POST, PATCH or PUT. Every builder checks that the path is not void, records the HTTP
 * method, attaches the endpoint config property and prefixes the path with the current ship node.
 * The POST, PATCH and PUT builders also attach the body element, then each builder invokes the
 * mashup and returns its output. The logger is the only shared state.
 */
package com.ibm.isf.mashups.utils;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * SIM Related calls for common REST call related operations 
 */
public class ISFSIMUtils {

	private static YFCLogCategory logger = YFCLogCategory.instance(ISFSIMUtils.class.getName());

	/**
	 * The caller passes the whole query string after "?", for example "status=OPEN", and it is
	 * appended as given.
	 */
	public static Element getPickRequestFromSim(SCUIContext uiContext,String urlQueryParam) {			
		String relativeUrl = "pick-requests?" + urlQueryParam;
		return getEntityFromSim(uiContext, relativeUrl, "isf.backroompick.pick-order.getPickRequest");
	}
	/**
	 * Builds the same path as getPickRequestByIdFromSim; only the mashup name passed to
	 * getEntityFromSim differs.
	 */
	public static Element getTOPickRequestByIdFromSim(SCUIContext uiContext,String pickRequestId) {			
		String relativeUrl = "pick-requests/" + pickRequestId;
		return getEntityFromSim(uiContext, relativeUrl, "isf.transferOrder.getPickRequestById");
	}
	public static Element getPickRequestByIdFromSim(SCUIContext uiContext, String pickRequestId) {			
		String relativeUrl = "pick-requests/"+pickRequestId;
		return getEntityFromSim(uiContext,relativeUrl,"isf.common.getPickRequestById");			
	}
	public static Element getInventoryDetailsByProductIdFromSim(SCUIContext uiContext,String urlQueryParam) {
		String relativeUrl = "inventory?"+urlQueryParam;		
		return getEntityFromSim(uiContext, relativeUrl,"isf.transferOrder.getInventoryDetailsByProductId");
	}
  
	/**
	 * POST to the pick-requests collection, with inputElem as the request body.
	 */
	public static Element createPickRequestInSim(SCUIContext uiContext,Element inputElem) {
		return postReqToSim(uiContext,"pick-requests",inputElem,"isf.backroompick.pick-order.createPickRequest");
	}
	
	/**
	 * Sends a PUT for one pick request through updateEntityInSim, with inputElem carried as the
	 * body.
	 */
	public static Element updatePickRequestInSim(SCUIContext uiContext,String pickRequestId,Element inputElem) {
		String relativeUrl = "pick-requests/"+pickRequestId;
		return updateEntityInSim(uiContext,relativeUrl,inputElem,"isf.backroompick.pick-order.updatePickRequestInSim");
	}
	
	/**
	 * For id "42" the path becomes "pick-requests/42/pick-tasks:deposit-all", posted with the same
	 * mashup name that createPickRequestInSim uses.
	 */
	public static Element depositAllInSim(SCUIContext uiContext,String pickRequestId,Element inputElem) {
		String relativeUrl = "pick-requests/"+pickRequestId+"/"+"pick-tasks"+":deposit-all";
		return postReqToSim(uiContext,relativeUrl,inputElem,"isf.backroompick.pick-order.createPickRequest");			
	}
	
	public static Element getPutawayTasksFromSim(SCUIContext uiContext,String urlQueryParam) {		
		String relativeUrl = "putaway-tasks?"+urlQueryParam;
		return getEntityFromSim(uiContext, relativeUrl, "isf.putaway.getPutawaytaskList");		
	}
	
	/**
	 * GET builder shared by the read wrappers above and by the move-task lookups. A void path is
	 * rejected through throwError before anything is built. With ship node "S1" and relativeUrl
	 * "pick-requests/42", RestURL becomes "stores/S1/pick-requests/42". The result is the mashup
	 * output cast to Element.
	 */
	public static Element getEntityFromSim(SCUIContext uiContext, String relativeUrl,String mashupToInvoke) {
		if (SCUIUtils.isVoid(relativeUrl)) {
			ISFMashupUtils.throwError("MSG_Invalid_Request", "POST: Invalid Url ");
		}
		Element entityReqInElem = SCXmlUtil.createDocument("RESTData").getDocumentElement();
		SCXmlUtil.setAttribute(entityReqInElem,"HTTPMethod","GET");	
		setEndPointConfig(entityReqInElem);
		// The store segment comes from the UI context, so the same relative path targets whichever
		// ship node the current user is working in.
		String restUrl = "stores/" +
					ISFMashupUtils.getCurrentShipNode(uiContext)+ "/"+
					relativeUrl;
		if(logger.isDebugEnabled()){
			logger.debug("Inside getEntityFromSim");
			logger.debug("restUrl is : " + restUrl);
		}
		SCXmlUtil.setAttribute(entityReqInElem, "RestURL",restUrl);
		return (Element) SCUIMashupHelper.invokeMashup(mashupToInvoke, entityReqInElem, uiContext);
	}

	/**
	 * Same steps as getEntityFromSim, but with method POST; inputElem is imported under the
	 * RESTData root to serve as the request body.
	 */
	public static Element postReqToSim(SCUIContext uiContext, String relativeUrl, Element inputElem,String mashupToInvoke) {
		if (SCUIUtils.isVoid(relativeUrl)) {
			ISFMashupUtils.throwError("MSG_Invalid_Request", "POST: Invalid Url ");
		}
		Element entityReqInElem = SCXmlUtil.createDocument("RESTData").getDocumentElement();
		SCXmlUtil.setAttribute(entityReqInElem,"HTTPMethod","POST");	
		setEndPointConfig(entityReqInElem);
		String restUrl = "stores/" +
									ISFMashupUtils.getCurrentShipNode(uiContext)+ "/"+
									relativeUrl;
		if(logger.isDebugEnabled()){
			logger.debug("Inside postReqToSim");
			logger.debug("restUrl is : " + restUrl);
		}
		SCXmlUtil.setAttribute(entityReqInElem, "RestURL",restUrl);
		SCXmlUtil.importElement(entityReqInElem, inputElem);
		return (Element) SCUIMashupHelper.invokeMashup(mashupToInvoke, entityReqInElem, uiContext);
	}
	
	/**
	 * PATCH variant of postReqToSim; only the method attribute and the error text differ.
	 */
	public static Element patchReqToSim(SCUIContext uiContext, String relativeUrl, Element inputElem,String mashupToInvoke) {
		if (SCUIUtils.isVoid(relativeUrl)) {
			ISFMashupUtils.throwError("MSG_Invalid_Request", "PATCH: Invalid Url ");
		}
		Element entityReqInElem = SCXmlUtil.createDocument("RESTData").getDocumentElement();
		SCXmlUtil.setAttribute(entityReqInElem,"HTTPMethod","PATCH");	
		setEndPointConfig(entityReqInElem);
		String restUrl = "stores/" +
									ISFMashupUtils.getCurrentShipNode(uiContext)+ "/"+
									relativeUrl;
		if(logger.isDebugEnabled()){
			logger.debug("Inside patchReqToSim");
			logger.debug("restUrl is : " + restUrl);
		}
		SCXmlUtil.setAttribute(entityReqInElem, "RestURL",restUrl);
		SCXmlUtil.importElement(entityReqInElem, inputElem);
		return (Element) SCUIMashupHelper.invokeMashup(mashupToInvoke, entityReqInElem, uiContext);
	}

	/**
	 * PUT variant of postReqToSim, used by updatePickRequestInSim.
	 */
	public static Element updateEntityInSim(SCUIContext uiContext,
			String relativeUrl, Element inputElem, String mashupToInvoke) {
		if (SCUIUtils.isVoid(relativeUrl)) {
			ISFMashupUtils.throwError("MSG_Invalid_Request", "POST: Invalid Url ");
		}
		Element entityReqInElem = SCXmlUtil.createDocument("RESTData").getDocumentElement();
		SCXmlUtil.setAttribute(entityReqInElem,"HTTPMethod","PUT");	
		setEndPointConfig(entityReqInElem);
		String restUrl = "stores/" +
									ISFMashupUtils.getCurrentShipNode(uiContext)+ "/"+
									relativeUrl;
		if(logger.isDebugEnabled()){
			logger.debug("Inside updateEntityInSim");
			logger.debug("restUrl is : " + restUrl);
		}
		SCXmlUtil.setAttribute(entityReqInElem, "RestURL",restUrl);
		SCXmlUtil.importElement(entityReqInElem, inputElem);
		return (Element) SCUIMashupHelper.invokeMashup(mashupToInvoke, entityReqInElem, uiContext);
	}

	/**
	 * Stores the property key "yfs.sim.endpointurl" rather than a URL. Every request builder above
	 * calls this method before the mashup runs.
	 */
	public static void setEndPointConfig(Element entityReqInElem) {		
		SCXmlUtil.setAttribute(entityReqInElem,"RestEndPointConfigProperty","yfs.sim.endpointurl");							
	}
	
	
	/**
	 * Picks the serial shown for a task. A non-void scannedSerial comes first, then the first
	 * pickedSerials text, then the first requestedSerials text; otherwise DisplaySerial is left as
	 * it was. getElementsByTagName searches all descendants, not just direct children.
	 */
	public static void stampDisplaySerial(Element moveTask,
			String scannedSerial) {
		NodeList reqSerials = moveTask.getElementsByTagName("requestedSerials");
		NodeList pickedSerials = moveTask.getElementsByTagName("pickedSerials");
		
		if(SCUtil.isVoid(scannedSerial)) {
			if(pickedSerials.getLength() > 0)
				moveTask.setAttribute("DisplaySerial", pickedSerials.item(0).getTextContent());
			else if(reqSerials.getLength() > 0)
				moveTask.setAttribute("DisplaySerial", reqSerials.item(0).getTextContent());
		} else {
			moveTask.setAttribute("DisplaySerial", scannedSerial);
		}
		
		// RemainingSerialCount counts requested serials when there are any, otherwise picked
		// serials, less the one being displayed. For example, 3 requested and 1 picked gives 2.
		// When neither list exists, the attribute is not set.
		if(reqSerials.getLength() > 0) {
			 SCXmlUtil.setAttribute(moveTask,"RemainingSerialCount", (reqSerials.getLength()-1));
		} else if(pickedSerials.getLength() > 0) {
			SCXmlUtil.setAttribute(moveTask,"RemainingSerialCount", (pickedSerials.getLength()-1));
		}
		
	}
	
	/**
	 * Copies ten fixed SIM inventory attributes. The DOM getAttribute call returns "" for a
	 * missing attribute, so any attribute absent on fromElement is written to toElement as an
	 * empty value.
	 */
	public static void stampAllSIMInventoryAttributes(Element fromElement , Element toElement) {
		String simInvAttr[] = { "productId",
				   				"unitOfMeasure",
				   				"inventoryStatus",
				   				"productClass",
				   				"segmentType",
				   				"segment",
				   				"tagNo",
				   				"batchNo",
				   				"lotNo",
				   				"manufacturedDate"};
		for(int i = 0;i < simInvAttr.length;i++) {
			toElement.setAttribute(simInvAttr[i], fromElement.getAttribute(simInvAttr[i]));
		}
	}
}
