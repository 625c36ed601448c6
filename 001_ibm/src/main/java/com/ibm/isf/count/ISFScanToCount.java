/*
 * Handles a barcode scan while counting. massageInput saves the scanned SIMLocationId in the UI
 * context as "currentLocation", so a location must be scanned before a product scan can find
 * tasks. For a product barcode, massageOutput finds the first matching SIM count task and brings
 * it into a startable state through initializeCountTask. It then records either one unit or the
 * scanned serial and appends a countProduct element holding the task and the item details. For a
 * location barcode, it returns the output without doing any of this. Every SIM call goes through
 * ISFSIMUtils, using relative URLs built from the task's countRequestId and countTaskId.
 */
package com.ibm.isf.count;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFItemUtils;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Massage input and output for ISFScanToCount. Used to update the count task
 * upon barcode scan
 */

public class ISFScanToCount extends ISFBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory
			.instance(ISFScanToCount.class.getName());

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageInput(inputEl, mashupMetaData, uiContext);

		// The location is stored only when both the LocationContextualInfo element and its
		// SIMLocationId attribute are present, so other inputs leave the earlier location in
		// place.
		Element locCtxInfo = SCXmlUtil.getChildElement(inputEl,
				"LocationContextualInfo");
		if (!SCUtil.isVoid(locCtxInfo)
				&& !SCUtil.isVoid(locCtxInfo.getAttribute("SIMLocationId"))) {
			ISFMashupUtils
					.addAttributeToUIContext(uiContext, "currentLocation",
							this, locCtxInfo.getAttribute("SIMLocationId"));
		}

		if (logger.isVerboseEnabled()) {
			logger.verbose("Inside ISFScanToMove massageInput input is:-"
					+ SCXmlUtil.getString(inputEl));
		}
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// The base result is discarded; outEl itself is edited and returned.
		super.massageOutput(outEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(outEl)) {
			return outEl;
		}

		if (logger.isVerboseEnabled()) {
			logger.verbose("Inside ISFScanToMove massageOutput outEl is:-"
					+ SCXmlUtil.getString(outEl));
		}

		// This reports an error unless exactly one translation exists, and returns the first
		// Translation element.
		Element translation = validateNumTranslations(outEl);

		// Return as is on a location barcode scan
		Element simLocation = SCXmlUtil.getChildElement(translation,
				"SIMLocationContextualInfo");
		// A SIMLocationContextualInfo child marks a location barcode, whose location massageInput
		// has already stored, so no task work happens.
		if (!SCUtil.isVoid(simLocation)) {
			return outEl;
		}

		String currentLocation = (String) ISFMashupUtils
				.getAttributeFromUIContext(uiContext, "currentLocation", this,
						true);

		// The location is checked before the item, so scanning a product with no stored location
		// reports YCD00117 even if the barcode is also invalid.
		Element itemCtxInfo = getScannedItem(translation, currentLocation);

		Element serialInfo = SCXmlUtil.getChildElement(itemCtxInfo,
				"SIMSerialDetail");
		// scannedSerial stays null when the translation has no SIMSerialDetail, which later
		// selects count mode rather than serial mode.
		String scannedSerial = null;
		if (!SCUtil.isVoid(serialInfo)) {
			scannedSerial = serialInfo.getAttribute("serialNo");
		}

		boolean countManagerPermission = SCUIAuthorizationHelper
				.hasPermission(uiContext, "ISF000014");
		String currentUserLoginId = ISFMashupUtils
				.getCurrentLoginIdFromSession(uiContext);
		Element countTaskToBeUpdated = getMatchingCountTask(scannedSerial,
				itemCtxInfo, currentLocation, countManagerPermission,
				currentUserLoginId, uiContext);
		if (SCUtil.isVoid(countTaskToBeUpdated)) {
			ISFMashupUtils.throwError("YCD00128",
					"This product at this location is not to be counted.");
		}

		if (logger.isVerboseEnabled()) {
			logger.verbose("========getMatchingCountTask is"
					+ SCXmlUtil.getString(countTaskToBeUpdated));
		}

		// The item counts as serial tracked when IsSerialTracked is "Y" or a serial detail was
		// scanned; for example, a serial barcode on an item flagged "N" still counts as serial
		// tracked.
		boolean isSerialTracked = "Y".equals(itemCtxInfo
				.getAttribute("IsSerialTracked"))
				|| !SCUtil.isVoid(SCXmlUtil.getChildElement(itemCtxInfo,
						"SIMSerialDetail"));

		// On a task with serialScanningRequired, scanning a serial-tracked product by its product
		// barcode alone, with no serial, reports YCD00129.
		if (SCXmlUtil.getBooleanAttribute(countTaskToBeUpdated,
				"serialScanningRequired")
				&& isSerialTracked && SCUtil.isVoid(scannedSerial)) {
			ISFMashupUtils.throwError("YCD00129","Serial needs to be scanned for this task.");
		}

		// Set the count task to appropriate state
		// If assigned, if mine, change status to started
		boolean taskStarted = initializeCountTask(uiContext,
				countTaskToBeUpdated, countManagerPermission,
				currentUserLoginId);

		// increase count by 1 or add serial
		Element updatedTaskAfterCount = countTaskToBeUpdated;
		// recordCount returns SIM's response, so countTaskUpdated is set on that new element; when
		// taskStarted is false the original task is marked "N" and nothing is recorded.
		if (taskStarted) {

			updatedTaskAfterCount = recordCount(uiContext,
					countTaskToBeUpdated, scannedSerial, isSerialTracked);
			updatedTaskAfterCount.setAttribute("countTaskUpdated", "Y");
		} else {
			updatedTaskAfterCount.setAttribute("countTaskUpdated", "N");
		}

		updateCountTaskItemDetails(updatedTaskAfterCount, outEl, uiContext);

		if (logger.isVerboseEnabled()) {
			logger.verbose("========Final output is" + SCXmlUtil.getString(outEl));
		}

		return outEl;
	}

	/*
	 * Set the task to appopriate status and return true ONLY if this user can
	 * record the count
	 */
	private boolean initializeCountTask(SCUIContext uiContext,
			Element countTaskToBeUpdated, boolean hasManagerPermission,
			String loginId) {
		// NOT_STARTED: a manager assigns an unassigned task to themselves and starts it, or starts
		// it if it is already theirs, but gets false if it belongs to someone else. A non-manager
		// starts it, because their query only returned their own tasks. IN_PROGRESS: a task
		// assigned to someone other than loginId reports an error. Every other case returns true.
		String status = SCXmlUtil.getAttribute(countTaskToBeUpdated, "status");
		String assignedUser = SCXmlUtil.getAttribute(countTaskToBeUpdated,
				"assignedToUserId");

		// if status is not_started and I am manager, assign the task to
		// myself.
		if ("NOT_STARTED".equals(status)) {
			if (hasManagerPermission) {
				if (SCUtil.isVoid(assignedUser)) {
					assignCountTaskToManager(uiContext, countTaskToBeUpdated,
							loginId);
				} else if (!loginId.equals(assignedUser)) {
					// assigned to someone else, do not record count
					return false;
				}
			}
			// Assignment runs before start-count, so the start request is made for a task already
			// assigned to the manager.
			markCountTaskAsStarted(uiContext, countTaskToBeUpdated);
		} else if ("IN_PROGRESS".equals(status)) {

			// Throw error, this task is already being executed by someone else
			if (!loginId.equals(assignedUser)) {
				// The other user's id is passed with the error under the key assignedUserId.
				Map<String, String> assignToid = new HashMap<String, String>();
				assignToid.put("assignedUserId", assignedUser);

				ISFMashupUtils.throwErrorWithAdditionalData("MSG_CountTaskIsAssignedToAnotherUser","This count task is being executed by another store associate",assignToid);
			}
		}
		return true;
	}

	/*
	 * method to call post request to sim to record the count for the specified
	 * item
	 */
	private Element recordCount(SCUIContext uiContext,
			Element countTaskToBeUpdated, String scannedSerial,
			boolean isSerialTracked) {

		// API to be invoked :https://<sim_host>:<sim_port>/isf/count-requests/
		// {countRequestId}/count-tasks/{countTaskId}/record-count

		String relativeUrl = "count-requests/"
				+ countTaskToBeUpdated.getAttribute("countRequestId")
				+ "/count-tasks/"
				+ countTaskToBeUpdated.getAttribute("countTaskId")
				+ "/record-count";

		// With countRequestId 12 and countTaskId 34, the URL built above is
		// "count-requests/12/count-tasks/34/record-count".
		Element postInput = SCXmlUtil
				.createDocument("Input")
				.getDocumentElement();
		// Serial mode sends the scanned serial as the text of a serials child. Otherwise count="1"
		// is sent, so each scan adds one unit, and both modes carry productId and unitOfMeasure.
		if (SCXmlUtil.getBooleanAttribute(countTaskToBeUpdated,
				"serialScanningRequired") && isSerialTracked) {
			SCXmlUtil.createChild(postInput, "serials").setTextContent(
					scannedSerial);
		} else {
			postInput.setAttribute("count", "1");
		}
		postInput.setAttribute("productId",
				countTaskToBeUpdated.getAttribute("productId"));
		postInput.setAttribute("unitOfMeasure",
				countTaskToBeUpdated.getAttribute("unitOfMeasure"));

		if (logger.isVerboseEnabled()) {
			logger.verbose("========Input is" + SCXmlUtil.getString(postInput));
		}

		// SIM's response becomes the task element that massageOutput flags and copies into
		// countProduct.
		Element countTaskAfterUpdate = ISFSIMUtils.postReqToSim(uiContext,
				relativeUrl, postInput,
				"isf.count.execute.recordCountTask");

		if (logger.isVerboseEnabled()) {
			logger.verbose("========Output is"
					+ SCXmlUtil.getString(countTaskAfterUpdate));
		}

		return countTaskAfterUpdate;

	}

	/*
	 * Mark the count task as started.
	 */
	private void markCountTaskAsStarted(SCUIContext uiContext,
			Element countTaskToBeUpdated) {

		// API to be invoked :https://<sim_host>:<sim_port>/isf/count-requests/
		// {countRequestId}/count-tasks/{countTaskId}/start-count

		String relativeUrl = "count-requests/"
				+ countTaskToBeUpdated.getAttribute("countRequestId")
				+ "/count-tasks/"
				+ countTaskToBeUpdated.getAttribute("countTaskId")
				+ "/start-count";

		// start-count is posted with an empty Input element. The response is only logged, so
		// countTaskToBeUpdated keeps its pre-start attributes.
		Element postInput = SCXmlUtil
				.createDocument("Input")
				.getDocumentElement();

		if (logger.isVerboseEnabled()) {
			logger.verbose("========Input is" + SCXmlUtil.getString(postInput));
		}

		Element countTaskAfterStarting = ISFSIMUtils.postReqToSim(uiContext,
				relativeUrl, postInput,
				"isf.count.execute.startCountTask");

		if (logger.isVerboseEnabled()) {
			logger.verbose("========Output is"
					+ SCXmlUtil.getString(countTaskAfterStarting));
		}

	}

	/*
	 * Assgin count task to manager.
	 */
	private void assignCountTaskToManager(SCUIContext uiContext,
			Element countTaskToBeUpdated, String loginId) {

		// The body holds assignedToUserId and one taskIds child with this task's countTaskId. The
		// response is only logged, and the task element's assignedToUserId is left unchanged.
		String relativeUrl = "count-tasks/assign-user";

		Element postInput = SCXmlUtil
				.createDocument("Input")
				.getDocumentElement();
		postInput.setAttribute("assignedToUserId", loginId);
		SCXmlUtil.createChild(postInput, "taskIds").setTextContent(
				countTaskToBeUpdated.getAttribute("countTaskId"));

		if (logger.isVerboseEnabled()) {
			logger.verbose("========Input is" + SCXmlUtil.getString(postInput));
		}

		Element countTaskAfterStarting = ISFSIMUtils.postReqToSim(uiContext,
				relativeUrl, postInput,
				"isf.count.execute.assignCountTask");

		if (logger.isVerboseEnabled()) {
			logger.verbose("========Output is"
					+ SCXmlUtil.getString(countTaskAfterStarting));
		}

	}

	/*
	 * method to obtain the matching count tasks
	 */
	private Element getMatchingCountTask(String scannedSerial,
			Element itemCtxInfo, String currentLocation,
			boolean hasManagerPermission, String loginId, SCUIContext uiContext) {
		// API to be invoked : https://<sim_host>:<sim_port>/isf/count-tasks?
		// taskStatus=IN_PROGRESS&productId=127792849371115056817&locationId=BW-NEW

		String productId = itemCtxInfo.getAttribute("ItemID");
		// Product and unit come from the scanned item's ItemID and InventoryUOM, and the query is
		// the same one ISFScanToAddSerial builds.
		String uom = itemCtxInfo.getAttribute("InventoryUOM");

		String relativeUrl = "/count-tasks?taskStatus=NOT_STARTED,IN_PROGRESS"
				+ "&productId=" + productId + "&unitOfMeasure=" + uom
				+ "&locationId=" + currentLocation;
		if (!hasManagerPermission) {
			relativeUrl += "&assignedToUserId=" + loginId;
		}

		Element countTaskArray = ISFSIMUtils.getEntityFromSim(uiContext,
				relativeUrl, "isf.count.execute.getMatchingCountTask");

		if (logger.isVerboseEnabled()) {
			logger.verbose("=====Output is" + SCXmlUtil.getString(countTaskArray));
		}

		NodeList countTaskNL = countTaskArray
				.getElementsByTagName("countTask");
		// The null return after the error call is needed because the compiler requires a return on
		// this path.
		if (countTaskNL.getLength() == 0) {
			ISFMashupUtils.throwError("YCD00128",
					"This product at this location is not to be counted.");
			return null;
		}

		// When several tasks match, only the first in SIM's response is used.
		return (Element) countTaskNL.item(0);

	}

	/*
	 * method to extract item element form the barcode translation output
	 */
	private Element getScannedItem(Element translation, String currentLocation) {
		Element itemCtxInfo = SCXmlUtil.getChildElement(translation,
				"ItemContextualInfo");

		// The location is checked before the item, so location errors take precedence.
		if (SCUtil.isVoid(currentLocation)) {
			// Throw error.
			ISFMashupUtils.throwError("YCD00117",
					"Location should be scanned before scanning the product.");
		}

		if (SCUtil.isVoid(itemCtxInfo)) {
			// Throw error. incorrect barcode is scanned
			ISFMashupUtils.throwError("YCD00063", "Invalid barcode scanned."); 
		}

		return itemCtxInfo;
	}

	/*
	 * Method to validate the number of translations result
	 */
	private Element validateNumTranslations(Element outEl) {
		/*
		 * <Translations TotalNumberOfRecords="1"> <Translation
		 * TranslatedKey="ItemDetails" SubStringSequence="0">
		 * <ItemContextualInfo ItemID="127792849371115056817"
		 * BaseDrivingId="" BaseDrivingType=""
		 * InventoryUOM="EACH"/></Translation></Translations>
		 */

		Element translations = SCXmlUtil.getChildElement(outEl, "Translations");
		// TotalNumberOfRecords 0 reports YCD00063, more than 1 reports YCD00064, and exactly 1
		// leads to the first Translation being returned.
		int numTransLation = SCXmlUtil.getIntAttribute(translations,
				"TotalNumberOfRecords");
		if (numTransLation == 0)
			ISFMashupUtils.throwError("YCD00063", "Invalid barcode scanned."); // Throw error.
		else if (numTransLation > 1)
			ISFMashupUtils.throwError("YCD00064",
											"Scanned barcode returned multiple data translations."); 

		return SCXmlUtil.getChildElement(translations, "Translation");

	}

	/*
	 * Method to form countProduct element with item details
	 */
	private void updateCountTaskItemDetails(Element currentTask,
			Element outEl, SCUIContext uiContext) {

		Element countItemElem = null;
		String itemID = SCXmlUtil.getAttribute(currentTask, "productId");
		String uom = SCXmlUtil.getAttribute(currentTask, "unitOfMeasure");
		// itemUOM joins product and unit with "|", for example "127792849371115056817|EACH".
		String uniqueItemUOM = itemID + "|" + uom;
		if (SCUtil.isVoid(uniqueItemUOM)) {
			uniqueItemUOM = "";
		}
		countItemElem = SCXmlUtil.createChild(outEl, "countProduct");
		countItemElem.setAttribute("itemUOM", uniqueItemUOM);
		countItemElem.setAttribute("productId", itemID);
		countItemElem.setAttribute("unitOfMeasure", uom);

		Element itemDetails = ISFItemUtils.getItemDetails(itemID, uom,
				uiContext);

		// The item details are imported before the task, so in countProduct the task element
		// follows them.
		SCXmlUtil.importElement(countItemElem, itemDetails);

		if (logger.isVerboseEnabled()) {
			logger.verbose("countItemElem==="
					+ SCXmlUtil.getString(countItemElem));
		}

		// A copy of the task is imported and then the original task node is removed, so the output
		// holds the task only inside countProduct.
		SCXmlUtil.importElement(countItemElem,
				SCXmlUtil.getCopy(currentTask));

		SCXmlUtil.removeNode(currentTask);

	}

}
