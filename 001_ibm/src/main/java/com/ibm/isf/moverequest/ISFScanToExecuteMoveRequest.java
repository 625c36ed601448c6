/*
 * Handles one barcode scan while a SIM move request is being executed. massageInput checks
 * moveRequestId and Mode (PICK or DEPOSIT) and stores them, along with any scanned SIM location,
 * in the UI context. massageOutput runs on the barcode translation result and reads those values
 * back, so it depends on massageInput having run for the same context. A scanned location is
 * passed through unchanged. A scanned item is checked, a matching move task is fetched from SIM,
 * and one unit or the scanned serial is posted as a pick or deposit. The updated task is then
 * appended to the output.
 */
package com.ibm.isf.moverequest;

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

public class ISFScanToExecuteMoveRequest extends ISFBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory.instance(ISFScanToExecuteMoveRequest.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageInput(inputEl, mashupMetaData, uiContext);

		String moveRequestId = inputEl.getAttribute("moveRequestId");
		if (!SCUtil.isVoid(moveRequestId)) {
			// Stored in the UI context because massageOutput builds both SIM URLs from this id on
			// the response.
			ISFMashupUtils.addAttributeToUIContext(uiContext, "moveRequestId", this, moveRequestId);
		} else {
			ISFMashupUtils.throwError("YCD00120", "moveRequestId must be passed.");
		}

		Element locCtxInfo = SCXmlUtil.getChildElement(inputEl, "LocationContextualInfo");
		// The location is stored only when SIMLocationId is non-empty, and massageOutput reads it
		// back as currentLocation; getScannedItem rejects an item scan when that value is empty.
		if (!SCUtil.isVoid(locCtxInfo) && !SCUtil.isVoid(locCtxInfo.getAttribute("SIMLocationId"))) {
			ISFMashupUtils.addAttributeToUIContext(uiContext, "currentLocation", this,
					locCtxInfo.getAttribute("SIMLocationId"));
		}

		String mode = inputEl.getAttribute("Mode");
		if (SCUtil.isVoid(mode)) {
			ISFMashupUtils.throwError("MissingAttributeMode", "Mode is mandatory parameter.");
		}
		// The comparison is case-sensitive, so "pick" or "Deposit" is rejected here even though a
		// value was given.
		if (!"PICK".equals(mode) && !"DEPOSIT".equals(mode)) {
			ISFMashupUtils.throwError("InvalidAttributeMode", "Mode can be PICK or DEPOSIT.");
		}
		ISFMashupUtils.addAttributeToUIContext(uiContext, "mode", this, mode);

		if (logger.isVerboseEnabled()) {
			logger.verbose("Inside ISFScanToMove massageInput input is:-" + SCXmlUtil.getString(inputEl));
		}
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		super.massageOutput(outEl, mashupMetaData, uiContext);
		// An empty response is returned as is, before any translation checks or SIM calls.
		if (SCUtil.isVoid(outEl)) {
			return outEl;
		}
		if (logger.isVerboseEnabled()) {
			logger.verbose("Inside ISFScanToMove massageOutput outEl is:-" + SCXmlUtil.getString(outEl));
		}
		Element translation = validateNumTranslations(outEl);
		String moveRequestId = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "moveRequestId", this, true);
		String mode = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "mode", this, true);
		// The defaults describe a pick. Mode DEPOSIT switches the task filter to targetLocationId
		// and the endpoint suffix to "deposit"; for example, mode DEPOSIT at location L2 later
		// filters tasks on targetLocationId=L2.
		String locationAttributeName = "sourceLocationId";
		String task = "pick";
		if ("DEPOSIT".equals(mode)) {
			locationAttributeName = "targetLocationId";
			task = "deposit";

		}

		// A SIMLocationContextualInfo child means the barcode was a location, so no move task is
		// touched.
		Element simLocation = SCXmlUtil.getChildElement(translation, "SIMLocationContextualInfo");
		if (!SCUtil.isVoid(simLocation)) {
			return outEl;

		} else {

			String currentLocation = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "currentLocation",
					this, true);
			Element itemCtxInfo = getScannedItem(translation, moveRequestId, currentLocation);
			Element serialInfo = SCXmlUtil.getChildElement(itemCtxInfo, "SIMSerialDetail");
			// Remains null for items scanned without a serial, which makes updateMoveTask send a
			// quantity of 1 instead of a serial.
			String scannedSerial = null;
			if (!SCUtil.isVoid(serialInfo)) {
				scannedSerial = serialInfo.getAttribute("serialNo");
			}

			Element moveTaskToBeUpdated = getMatchingMoveTask(scannedSerial, task, itemCtxInfo, moveRequestId,
					currentLocation, locationAttributeName, uiContext);
			if (SCUtil.isVoid(moveTaskToBeUpdated)) {
				ISFMashupUtils.throwError("YCD00121", "No matching move task found.");
			}
			if (logger.isVerboseEnabled()) {
				logger.verbose("========getMatchingMoveTask is" + SCXmlUtil.getString(moveTaskToBeUpdated));
			}
			// call SIM update
			Element updatedMoveTask = updateMoveTask(scannedSerial, moveTaskToBeUpdated, itemCtxInfo, moveRequestId,
					task, currentLocation, uiContext);
			// The SIM response is appended under outEl, so callers get the translation plus the
			// updated move task.
			SCXmlUtil.importElement(outEl, updatedMoveTask);
			if (logger.isVerboseEnabled()) {
				logger.verbose("========Final output is" + SCXmlUtil.getString(outEl));
			}
			return outEl;

		}

	}

	/**
	 * Posts to move-requests/{moveRequestId}/move-tasks/{taskId}/{task}. For example, request MR1,
	 * task T5, pick with no serial sends <Input pickedQuantity="1"/>. A deposit of serial S9 at L2
	 * sends a serials child with text S9 and targetLocationId="L2". Each scan therefore moves
	 * exactly one unit.
	 */
	private Element updateMoveTask(String scannedSerial, Element moveTaskToBeUpdated, Element itemCtxInfo,
			String moveRequestId, String task, String currentLocation, SCUIContext uiContext) {


		String moveTaskId = moveTaskToBeUpdated.getAttribute("taskId");
		String relativeUrl = "move-requests/" + moveRequestId + "/move-tasks/" + moveTaskId + "/" + task;
		Element postInput = SCXmlUtil.createDocument("Input").getDocumentElement();
		if ("pick".equals(task)) {
			if (!SCUtil.isVoid(scannedSerial)) {
				SCXmlUtil.createChild(postInput, "pickedSerials").setTextContent(scannedSerial);	
			} else {
				SCXmlUtil.setAttribute(postInput, "pickedQuantity", 1);	
			}
			
		} else {
			if (!SCUtil.isVoid(scannedSerial)) {
				SCXmlUtil.createChild(postInput, "serials").setTextContent(scannedSerial);	
			} else {
				SCXmlUtil.setAttribute(postInput, "quantity", 1);	
			}
			
			postInput.setAttribute("targetLocationId", currentLocation);	
		}
		if (logger.isVerboseEnabled()) {
			logger.verbose("========Input is" + SCXmlUtil.getString(postInput));

		}
		Element moveTaskAfterUpdate = ISFSIMUtils.postReqToSim(uiContext, relativeUrl, postInput,
 "isf.move-inventory.execute.updateMoveTask");
		if (logger.isVerboseEnabled()) {
			logger.verbose("========Output is" + SCXmlUtil.getString(moveTaskAfterUpdate));
		}
		// An empty SIM response is reported as an update failure rather than being imported into
		// the output.
		if (SCUtil.isVoid(moveTaskAfterUpdate)) {
			ISFMashupUtils.throwError("YCD00001", "Issue with calling SIM update.");
		}
		ISFSIMUtils.stampDisplaySerial(moveTaskAfterUpdate, scannedSerial);
		return moveTaskAfterUpdate;
	}

	/**
	 * Queries SIM for the move request's tasks filtered by product, unit of measure and location.
	 * For example, P1, EACH, pick at L2 gives
	 * move-requests/MR1/move-tasks?productId=P1&unitOfMeasure=EACH&sourceLocationId=L2. Returns
	 * null when several tasks come back and none qualifies.
	 */
	private Element getMatchingMoveTask(String scannedSerial, String task, Element itemCtxInfo, String moveRequestId,
			String currentLocation, String locationAttributeName, SCUIContext uiContext) {

		String productId = itemCtxInfo.getAttribute("ItemID");
		String uom = itemCtxInfo.getAttribute("InventoryUOM");
		String relativeUrl = "move-requests/" + moveRequestId + "/move-tasks?productId=" + productId + "&unitOfMeasure="
				+ uom + "&" + locationAttributeName + "=" + currentLocation;
		Element moveTaskArray = ISFSIMUtils.getEntityFromSim(uiContext, relativeUrl,
 "isf.move-inventory.execute.getMatchingMoveTask");
		if (logger.isVerboseEnabled()) {
			logger.verbose("=====Output is" + SCXmlUtil.getString(moveTaskArray));
		}
		// getElementsByTagName collects every descendant named moveTasks at any depth, in document
		// order.
		NodeList moveTaskNL = moveTaskArray.getElementsByTagName("moveTasks");

		if (moveTaskNL.getLength() == 0) {
			ISFMashupUtils.throwError("YCD00121",
					"Either product is not part of the move request or it is not at the current location.");
		} else if (moveTaskNL.getLength() == 1) {
			// A single result is returned without checking its location, status or serials.
			return (Element) moveTaskNL.item(0);
		} else {
			// With several results, the first task in document order wins if its location
			// attribute equals currentLocation and it also meets the pick or deposit rule below.
			for (int i = 0; i < moveTaskNL.getLength(); i++) {
				Element currentMoveTask = (Element) moveTaskNL.item(i);
				String moveTaskStatus = currentMoveTask.getAttribute("status");
				if (currentLocation.equals(currentMoveTask.getAttribute(locationAttributeName))) {
					if ("pick".equals(task)) {
						NodeList reqSerials = currentMoveTask.getElementsByTagName("requestedSerials");
						// A scanned serial must be in the task's requestedSerials. If the task
						// lists none, or no serial was scanned, the status check decides instead.
						if (!SCUtil.isVoid(scannedSerial) && reqSerials.getLength() > 0) {

							if (ifSerialIsInList(reqSerials, scannedSerial)) {
								logger.debug("Found matching move task with requestedSerials");
								return currentMoveTask;
							}
						} else if ("NOT_STARTED".equals(moveTaskStatus) || "IN_PROGRESS".equals(moveTaskStatus)) {
							logger.debug("Found matching move task with status NOT_STARTED or IN_PROGRESS");
							return currentMoveTask;
						}
					} else {

						NodeList pickedSerials = currentMoveTask.getElementsByTagName("pickedSerials");
						// For deposit, a scanned serial must already be among the task's
						// pickedSerials, whatever the task's status.
						if (!SCUtil.isVoid(scannedSerial)) {
							if (ifSerialIsInList(pickedSerials, scannedSerial)) {
								logger.debug("Found matching move task with pickedSerials");
								return currentMoveTask;
							}
						} else if ("PICKED".equals(moveTaskStatus)) {
							logger.debug("Found matching move task with status PICKED");
							return currentMoveTask;
						}
					}

				}
			}
		}
		return null;
	}

	/**
	 * Compares each node's whole text content exactly and case-sensitively; an empty list yields
	 * false.
	 */
	private boolean ifSerialIsInList(NodeList reqSerials, String scannedSerial) {

		for (int i = 0; i < reqSerials.getLength(); i++) {
			if (reqSerials.item(i).getTextContent().equals(scannedSerial)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks run in a fixed order: a location must have been scanned, then the translation must
	 * contain an item, a serial-tracked item (IsSerialTracked "Y") must carry SIMSerialDetail, and
	 * finally moveRequestId must be set.
	 */
	private Element getScannedItem(Element translation, String moveRequestId, String currentLocation) {

		Element itemCtxInfo = SCXmlUtil.getChildElement(translation, "ItemContextualInfo");
		if (SCUtil.isVoid(currentLocation)) {
			ISFMashupUtils.throwError("YCD00117", "Location should be scanned before scanning the product.");
		}

		if (!SCUtil.isVoid(itemCtxInfo)) {
			Element serialInfo = SCXmlUtil.getChildElement(itemCtxInfo, "SIMSerialDetail");
			if ("Y".equals(itemCtxInfo.getAttribute("IsSerialTracked")) && SCUtil.isVoid(serialInfo)) {
				ISFMashupUtils.throwError("YCD00118", "Scan serial number for a serial tracked item.");
			}
		} else {
			ISFMashupUtils.throwError("YCD00063", "Invalid barcode scanned.");
		}
		if (SCUtil.isVoid(moveRequestId)) {
			ISFMashupUtils.throwError("YCD00120", "moveRequestId must be passed.");
		}
		return itemCtxInfo;
	}

	/**
	 * Accepts exactly one translation and returns the first Translation child. A count of 0 is an
	 * invalid barcode and more than 1 is ambiguous; a negative count also falls into the accepting
	 * branch.
	 */
	private Element validateNumTranslations(Element outEl) {
		Element translations = SCXmlUtil.getChildElement(outEl, "Translations");
		int numTransLation = SCXmlUtil.getIntAttribute(translations, "TotalNumberOfRecords");
		if (numTransLation == 0) {
			ISFMashupUtils.throwError("YCD00063", "Invalid barcode scanned.");
		} else if (numTransLation <= 1) {
			return SCXmlUtil.getChildElement(translations, "Translation");
		} else {
			ISFMashupUtils.throwError("YCD00064", "Scanned barcode returned multiple data translations.");
		}
		// Reached only after one of the error branches above.
		return SCXmlUtil.getChildElement(translations, "Translation");
	}

}
