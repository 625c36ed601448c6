/*
 * Handles a product scan during putaway: it finds the putaway task that matches the scanned item
 * at the scanned location, then records one pick or deposit for it in SIM. massageInput checks the
 * request and stores shipment context, the current location, an optional taskId and the action
 * (pick or deposit, default pick) in the UI context. massageOutput reads these values back after
 * barcode translation, so massageInput must run first on the same UI context. The task is found by
 * its given id, following alternate tasks, or by shipment or container. When a shipment-matched
 * task belongs to another user, that user and task are returned instead of an update.
 */
package com.ibm.isf.putaway;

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

public class ISFScanToExecutePutawayTask extends ISFBaseMashup {
	
	private static YFCLogCategory logger =
			YFCLogCategory.instance(ISFScanToExecutePutawayTask.class.getName());
	
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {

		super.massageInput(inputEl, mashupMetaData, uiContext);

		// Stored so that massageOutput can search by ShipmentNo or ContainerScm when the request
		// carries no taskId.
		Element shpCtxInfo = SCXmlUtil.getChildElement(inputEl, "ShipmentContextualInfo");
		if (!SCUtil.isVoid(shpCtxInfo)) {
			ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentContextualInfo", this, shpCtxInfo);
		}
		
		Element locCtxInfo = SCXmlUtil.getChildElement(inputEl, "LocationContextualInfo");
		// Only the SIM location id is kept; if it is missing, getScannedItem later raises
		// YCD00117.
		if (!SCUtil.isVoid(locCtxInfo) && !SCUtil.isVoid(locCtxInfo.getAttribute("SIMLocationId"))) {
			ISFMashupUtils.addAttributeToUIContext(uiContext, "currentLocation", this,
					locCtxInfo.getAttribute("SIMLocationId"));
		}
		
		// Stored only when non-empty; an empty taskId sends massageOutput down the shipment search
		// path.
		String taskId = inputEl.getAttribute("taskId");
		if (!SCUtil.isVoid(taskId)) {
			ISFMashupUtils.addAttributeToUIContext(uiContext, "taskId", this, taskId);
		}

		String action = inputEl.getAttribute("Action");
		if (SCUtil.isVoid(action)) {	// default is 'pick'
			action = "pick";
		}
		// The comparison is case-sensitive, so a value such as "Deposit" raises
		// InvalidAttributeMode.
		if (!"pick".equals(action) && !"deposit".equals(action)) {
			ISFMashupUtils.throwError("InvalidAttributeMode", "Action can be pick or deposit only.");
		}
		ISFMashupUtils.addAttributeToUIContext(uiContext, "action", this, action);
		
		if (logger.isVerboseEnabled()) {
			logger.verbose("Inside ISFScanToExecutePutawayTask massageInput input is:-" + SCXmlUtil.getString(inputEl));
		}
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {

		super.massageOutput(outEl, mashupMetaData, uiContext);

		// An empty response is passed through without the translation checks below.
		if (SCUtil.isVoid(outEl)) {
			return outEl;
		}

		if (logger.isVerboseEnabled()) {
			logger.verbose("Inside ISFScanToExecutePutawayTask massageOutput outEl is:-" + SCXmlUtil.getString(outEl));
		}

		// Raises an error unless exactly one translation came back, and returns that Translation
		// element.
		Element translation = validateNumTranslations(outEl);
		String inputTaskId = (String)ISFMashupUtils.getAttributeFromUIContext(uiContext, "taskId", this, true);
		String action = (String)ISFMashupUtils.getAttributeFromUIContext(uiContext, "action", this, true);
		
		// A pick matches the task's source location and a deposit matches its target location,
		// because the item moves from source to target.
		String locationAttributeName = "sourceLocationId";
		if ("deposit".equals(action)) {
			locationAttributeName = "targetLocationId";
		}
		
		Element simLocation = SCXmlUtil.getChildElement(translation, "SIMLocationContextualInfo");
		// A location barcode was scanned, so the output returns without any task lookup or update.
		if (!SCUtil.isVoid(simLocation)) {
			return outEl;
		}

		// Raises an error if no location was stored, the barcode is not an item, or a
		// serial-tracked item has no serial.
		String currentLocation = (String)ISFMashupUtils.getAttributeFromUIContext(uiContext, "currentLocation", this, true);
		Element itemCtxInfo = getScannedItem(translation, currentLocation);
		Element serialInfo = SCXmlUtil.getChildElement(itemCtxInfo, "SIMSerialDetail");
		String scannedSerial = null;
		if (!SCUtil.isVoid(serialInfo)) {
			scannedSerial = serialInfo.getAttribute("serialNo");
		}

		String matchingTaskId = "";
		// Without a taskId the task is looked up by shipment or container, and that lookup may
		// store isSameUser, assignedToUserId and putawayTaskId through checkIfPutawayUserIsSame.
		if (SCUtil.isVoid(inputTaskId)) {
			Element shpCtxInfo = (Element)ISFMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentContextualInfo", this, true);
			matchingTaskId = getMatchingTaskByShipment(scannedSerial, action, itemCtxInfo, 
					shpCtxInfo, currentLocation, locationAttributeName, uiContext);
			String isSameUser = (String)ISFMashupUtils.getAttributeFromUIContext(uiContext, "isSameUser", this, true);
			String assignedToUserId = (String)ISFMashupUtils.getAttributeFromUIContext(uiContext, "assignedToUserId", this, true);
			String putawayTaskId = (String)ISFMashupUtils.getAttributeFromUIContext(uiContext, "putawayTaskId", this, true);
			// isSameUser is set only when the matched task is assigned to a different user; the
			// output then names that user and task, and no pick or deposit is posted.
			if (isSameUser != null){
				outEl.setAttribute("isSameUser", isSameUser);
				outEl.setAttribute("assignedToUserId", assignedToUserId);
				outEl.setAttribute("putawayTaskId", putawayTaskId);
				return outEl;
			}
		} else {
			matchingTaskId = getMatchingTaskById(inputTaskId, scannedSerial, action, itemCtxInfo,
					currentLocation, locationAttributeName, uiContext);
		}

		// Both lookup paths return null when nothing matches, which ends in YCD00121.
		if (SCUtil.isVoid(matchingTaskId)) {
			ISFMashupUtils.throwError("YCD00121",
					"No matching putaway task found.");
		}

		
		if (logger.isVerboseEnabled())
			logger.verbose("========getMatchingTask is"+inputTaskId); 		

		Element updatedTask = updateTask(scannedSerial, itemCtxInfo, matchingTaskId, action, currentLocation, uiContext);
		// The task returned by SIM after the update is merged into the mashup output.
		SCXmlUtil.importElement(outEl, updatedTask);
		if (logger.isVerboseEnabled())
			logger.verbose("========Final output is"+ SCXmlUtil.getString(outEl)); 	
			
		return outEl;
	}
	
	/**
	 * Fetches the task from SIM and accepts it when its location attribute equals the current
	 * location, its productId equals the scanned ItemID and currentTaskMatches passes. Otherwise
	 * it recurses depth-first into every non-empty alternateTasks id under exceptions and returns
	 * the first match, or null.
	 */
	private String getMatchingTaskById(String inputTaskId, String scannedSerial,
			String action, Element itemCtxInfo, String currentLocation, String locationAttributeName,
			SCUIContext uiContext) {
		String productId = itemCtxInfo.getAttribute("ItemID");

		String relativeUrl = "/putaway-tasks/" + inputTaskId;
		logger.verbose("relativeUrl=" + relativeUrl);
		Element taskDetails = ISFSIMUtils.getEntityFromSim(uiContext, relativeUrl, "isf.putaway.getMatchingPutawayTask");
		if (logger.isVerboseEnabled())
			logger.verbose("=====Output is" + SCXmlUtil.getString(taskDetails));
		
		if (!SCUtil.isVoid(taskDetails)) {
			// first check with locationid,productId
			if (currentLocation.equals(taskDetails.getAttribute(locationAttributeName))
					&& productId.equals(taskDetails.getAttribute("productId"))) {
					if (currentTaskMatches(action, taskDetails, scannedSerial)) {
						return inputTaskId;
					}
				
			} 
			// check on if task/s is/are present in exceptions
			NodeList ptExceptions = taskDetails.getElementsByTagName("exceptions");
			for (int i = 0; i < ptExceptions.getLength(); i++) {
				NodeList alternateTasks = ((Element) ptExceptions.item(i)).getElementsByTagName("alternateTasks");
				for (int j = 0 ; j < alternateTasks.getLength(); j++) {
					String altTaskId = alternateTasks.item(j).getTextContent();
					logger.debug("===========altTaskId="+altTaskId);
					if (!SCUtil.isVoid(altTaskId)) {
						String matchingTaskId = getMatchingTaskById(altTaskId, scannedSerial, 
								action, itemCtxInfo, currentLocation, locationAttributeName, uiContext);
						if (!SCUtil.isVoid(matchingTaskId)) {
							return matchingTaskId;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Posts to /putaway-tasks/{taskId}/{pick|deposit}, and each scan moves one unit. For example,
	 * a deposit without a serial on task T1 sends quantity="1" and targetLocationId set to the
	 * scanned location. A pick with serial S9 sends a pickedSerials child holding S9.
	 */
	private Element updateTask(String scannedSerial, Element itemCtxInfo, String taskId,
			String task, String currentLocation, SCUIContext uiContext) {
		String relativeUrl = "/putaway-tasks/" + taskId + "/" + task;
		Element postInput =  SCXmlUtil.createDocument("Input").getDocumentElement();
		
		if ("pick".equals(task)) {
			if (!SCUtil.isVoid(scannedSerial)) {
				SCXmlUtil.createChild(postInput, "pickedSerials").setTextContent(scannedSerial);;
			} else {
				SCXmlUtil.setAttribute(postInput,"pickedQuantity", 1);
			}
		} else {
			if (!SCUtil.isVoid(scannedSerial)) {
				SCXmlUtil.createChild(postInput, "serials").setTextContent(scannedSerial);;
			} else {
				SCXmlUtil.setAttribute(postInput,"quantity", 1);
			}
			postInput.setAttribute("targetLocationId",currentLocation);
		}
		
		if (logger.isVerboseEnabled()) {
			logger.verbose("========relativeUrl=" + relativeUrl);		
			logger.verbose("========Input is"+ SCXmlUtil.getString(postInput));	
		}
		Element putawayTaskAfterUpdate =
				ISFSIMUtils.postReqToSim(uiContext, relativeUrl, postInput, "isf.putaway.updatePutawayTask");
		if (logger.isVerboseEnabled()) {
			logger.verbose("========Output is"+ SCXmlUtil.getString(putawayTaskAfterUpdate));
		}
		// An empty SIM reply raises YCD00001, so callers always receive a non-empty task.
		if (SCUtil.isVoid(putawayTaskAfterUpdate))
		{
			ISFMashupUtils.throwError("YCD00001","Issue with calling SIM update.");
		}
		ISFSIMUtils.stampDisplaySerial(putawayTaskAfterUpdate, scannedSerial);
		return putawayTaskAfterUpdate;
	}


	/**
	 * Lists tasks for the scanned product filtered by shipment and/or container, for example
	 * ?productId=P1&shipmentNo=S1&containerNo=C1, with values appended as they stand. At least one
	 * of ShipmentNo or ContainerScm is required.
	 */
	private String getMatchingTaskByShipment(String scannedSerial, String action,
			Element itemCtxInfo, Element shpCtxInfo, String currentLocation, String locationAttributeName,
			SCUIContext uiContext) {

		String productId = itemCtxInfo.getAttribute("ItemID");
		String shipmentNo = SCXmlUtil.getAttribute(shpCtxInfo, "ShipmentNo");
		String containerScm = SCXmlUtil.getAttribute(shpCtxInfo, "ContainerScm");
		if (SCUtil.isVoid(shipmentNo) && SCUtil.isVoid(containerScm)) {
			ISFMashupUtils.throwError("YCD00122",
					"Either ShipmentNo or ContainerScm needs to be passed.");
		}

		String relativeUrl = "/putaway-tasks?productId="+productId;
		if (!SCUtil.isVoid(shipmentNo)) {
			relativeUrl = relativeUrl+"&shipmentNo="+shipmentNo;
		}
		if (!SCUtil.isVoid(containerScm)) {
			relativeUrl = relativeUrl+"&containerNo="+containerScm;
		}
		logger.verbose("relativeUrl=" + relativeUrl);
		Element taskArray = ISFSIMUtils.getEntityFromSim(uiContext, relativeUrl, "isf.putaway.getMatchingPutawayTask");
		if (logger.isVerboseEnabled()) {
			logger.verbose("=====Output is" + SCXmlUtil.getString(taskArray));
		}
		Element matchingTask=null;
		NodeList taskNL = taskArray.getElementsByTagName("putawayTask");
		
		// if task/s is not present then throw error
		if (taskNL.getLength() == 0) {
			ISFMashupUtils.throwError("YCD00123",
					"Either product is not part of the listed putaway task or it is not at the current location.");
		} else if (taskNL.getLength() == 1){
			Element onlyTask = (Element) taskNL.item(0);
			if (currentLocation.equals(onlyTask.getAttribute(locationAttributeName))
					&& currentTaskMatches(action, onlyTask, scannedSerial)) {
				matchingTask = onlyTask;
			}

		} else {
			for (int i = 0; i < taskNL.getLength(); i++) {
				Element currentTask = (Element) taskNL.item(i);
				// match on location, and status or serial number
				if (currentLocation.equals(currentTask.getAttribute(locationAttributeName))) {
					if (currentTaskMatches(action, currentTask, scannedSerial)) {
						matchingTask = currentTask;
					}
				}
			}
		}
		// Checks task ownership only for a match, which may assign the task to the current user or
		// record a different owner.
		if (!SCUtil.isVoid(matchingTask)) {
			checkIfPutawayUserIsSame(matchingTask, uiContext);
		}
		return SCUtil.isVoid(matchingTask) ? null : matchingTask.getAttribute("taskId");
	}

	/**
	 * Does nothing when there is no session user or the task already belongs to the current login.
	 * It claims an unassigned task through a PATCH. It records isSameUser=N with the owner and
	 * task id when another user holds the task.
	 */
	private void checkIfPutawayUserIsSame(Element matchingTask, SCUIContext uiContext) {

		Element currentUser=ISFMashupUtils.getCurrentUserFromSession(uiContext);
		if (!SCUtil.isVoid(currentUser)) {
			String loginId=currentUser.getAttribute("Loginid");
			String putawayUser=matchingTask.getAttribute("assignedToUserId");
			if (!SCUtil.isVoid(putawayUser)){
				if(!loginId.equals(putawayUser)){
					ISFMashupUtils.addAttributeToUIContext(uiContext, "isSameUser", this, "N");
					ISFMashupUtils.addAttributeToUIContext(uiContext, "assignedToUserId", this, putawayUser);
					ISFMashupUtils.addAttributeToUIContext(uiContext, "putawayTaskId", this, matchingTask.getAttribute("taskId"));
				}
			}else{
				updateAssignToUserOnTask(uiContext, matchingTask,loginId);
			}
		}	
	}

	/**
	 * Sends a JSON-Patch style replace of /assignedToUserId to /putaway-tasks/{taskId}; the SIM
	 * response is not used.
	 */
	private void updateAssignToUserOnTask(SCUIContext uiContext, Element task, String loginId) {

		Element patchInput =  SCXmlUtil.createDocument("Input").getDocumentElement();
		Element patchAttribute = SCXmlUtil.createChild(patchInput, "PatchAttribute");
		patchAttribute.setAttribute("op","replace");
		patchAttribute.setAttribute("path", "/assignedToUserId");
		patchAttribute.setAttribute("value", loginId); 
		String relativeUrl ="/putaway-tasks/"+task.getAttribute("taskId");
		if (logger.isVerboseEnabled()) {
			logger.verbose("========relativeUrl=" + relativeUrl);		
			logger.verbose("========Input is"+ SCXmlUtil.getString(patchInput));	
		}
		ISFSIMUtils.patchReqToSim(uiContext,relativeUrl, patchInput, "isf.putaway.patchPutawayTask");
	}

	/**
	 * With a serial, a pick needs it among requestedSerials and a deposit needs it among
	 * pickedSerials, and status is then ignored. Without a serial, a pick accepts NOT_STARTED or
	 * IN_PROGRESS, and a deposit accepts PICKED or IN_PROGRESS.
	 */
	private boolean currentTaskMatches(String action, Element currentTask, String scannedSerial) {
		String taskStatus = currentTask.getAttribute("status");
		if ("pick".equals(action)) {
			if (!SCUtil.isVoid(scannedSerial)) {
				NodeList reqSerials = currentTask.getElementsByTagName("requestedSerials");
				if (ifSerialIsInList(reqSerials, scannedSerial)) {
					logger.debug("Found matching task with requestedSerials");
					return true;
				}
			} else if (("NOT_STARTED".equals(taskStatus))
					|| ("IN_PROGRESS".equals(taskStatus))) {
				logger.debug("Found matching task with status NOT_STARTED or IN_PROGRESS");
				return true;	
			}
		} else {
			if (!SCUtil.isVoid(scannedSerial)) {
				NodeList pickedSerials = currentTask.getElementsByTagName("pickedSerials");
				if (ifSerialIsInList(pickedSerials, scannedSerial)) {
					logger.debug("Found matching task with pickedSerials");
					return true;
				}
			} else if (("PICKED".equals(taskStatus)) 
					|| ("IN_PROGRESS".equals(taskStatus))) {
				logger.debug("Found matching task with status PICKED");
				return true;
			}
		}
		return false;
	}

	/**
	 * Exact, case-sensitive comparison of each node's text content; an empty list returns false.
	 */
	private boolean ifSerialIsInList(NodeList reqSerials, String scannedSerial) {
		for (int i = 0; i < reqSerials.getLength(); i++) {
			if (reqSerials.item(i).getTextContent().equals(scannedSerial)) {
				return true;
			}
		}
		return false;
	}

	private Element getScannedItem(Element translation, String currentLocation) {
		Element itemCtxInfo = SCXmlUtil.getChildElement(translation, "ItemContextualInfo");
		// The location check runs before the item is inspected, so an item scanned before any
		// location fails with YCD00117.
		if (SCUtil.isVoid(currentLocation)) {
			ISFMashupUtils.throwError("YCD00117", 
					"Location should be scanned before scanning the product.");
		}
		if (!SCUtil.isVoid(itemCtxInfo)) {
			Element serialInfo = SCXmlUtil.getChildElement(itemCtxInfo, "SIMSerialDetail");
			// Only items flagged IsSerialTracked="Y" must carry a SIMSerialDetail; other items may
			// be scanned without a serial.
			if ("Y".equals(itemCtxInfo.getAttribute("IsSerialTracked"))) {
				if (SCUtil.isVoid(serialInfo)) {
					ISFMashupUtils.throwError("YCD00118",
							"Scan serial number for a serial tracked item.");
				}
			}
		} else {
			ISFMashupUtils.throwError("YCD00063", "Invalid barcode scanned.");
		}
		return itemCtxInfo;
	}

	/**
	 * Validate the number of translations.
	 * @param outEl
	 */
	private Element validateNumTranslations(Element outEl) {

		Element translations = SCXmlUtil.getChildElement(outEl, "Translations");

		// TotalNumberOfRecords of 0 raises YCD00063 and more than 1 raises YCD00064; the first
		// Translation child is returned.
		int numTransLation = SCXmlUtil.getIntAttribute(translations, "TotalNumberOfRecords");
		if (numTransLation == 0) {
			ISFMashupUtils.throwError("YCD00063", "Invalid barcode scanned.");
		} else if (numTransLation > 1) {
			ISFMashupUtils.throwError("YCD00064", "Scanned barcode returned multiple data translations.");
		}

		return SCXmlUtil.getChildElement(translations, "Translation");
	}

}
