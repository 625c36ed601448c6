/*
 * Adds a scanned serial-tracked product to a count task. massageInput stores the scanned
 * LocationId in the UI context under "currentLocation", and massageOutput reads it back after the
 * base mashup has translated the barcode, so the input step must run first. massageOutput takes
 * the item from the translation, requires it to be serial tracked, and asks SIM for NOT_STARTED or
 * IN_PROGRESS count tasks for that product, unit and location. It then appends a countProduct
 * element built from the first task and that item's details.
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
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Massage input and output for ISFScanToAddSerial. Used to add a serialized
 * item to the count task upon barcode scan
 */

public class ISFScanToAddSerial extends ISFBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory
			.instance(ISFScanToAddSerial.class.getName());

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		super.massageInput(inputEl, mashupMetaData, uiContext);

		// A blank LocationId leaves the stored currentLocation untouched by this call, so an
		// earlier scan's location stays in use.
		String locId = inputEl.getAttribute("LocationId");
		if (!SCUtil.isVoid(locId)) {
			ISFMashupUtils.addAttributeToUIContext(uiContext,
					"currentLocation", this, locId);
		}
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// Translations are read from outEl and countProduct is appended to outEl, while the
		// element returned is the one the base class gives back.
		Element outputEle = super.massageOutput(outEl, mashupMetaData,
				uiContext);

		/*
		 * <Translations><Translation TranslatedKey="ItemDetails"
		 * SubStringSequence="0"><ItemContextualInfo ItemID="SB-B-M"
		 * BaseDrivingId="OPTION" BaseDrivingType="SPECIFICATION_BASED"
		 * InventoryUOM="BAG" ISPCUOM="BAG"
		 * ItemType="50" IsSerialTracked="Y"/></Translation>
		 * </Translations>
		 */
		NodeList translationList = outEl.getElementsByTagName("Translation");
		Element itemInfo = null;
		// More than one Translation only sets ErrorCode on the output, and no task lookup happens.
		if (translationList.getLength() > 1) {
			outEl.setAttribute("ErrorCode",
					"ApiError_multipleBarcodeTranslation");
		} else {
			// Only the first Translation's ItemContextualInfo is used, and a missing one reports
			// YCD00063.
			itemInfo = SCXmlUtil.getChildElement(
					(Element) translationList.item(0), "ItemContextualInfo");
			if (SCUtil.isVoid(itemInfo)) {
				ISFMashupUtils.throwError("YCD00063",
						"Invalid barcode scanned.");
			}

			if (!SCUIUtils.isVoid(itemInfo)) {
				String itemID = itemInfo.getAttribute("ItemID");
				String uom = itemInfo.getAttribute("InventoryUOM");
				String isSerialTracked = itemInfo
						.getAttribute("IsSerialTracked");

				// item is serial tracked, see if there are any matching count
				// tasks

				if ("Y".equals(isSerialTracked)) {
					// Permission ISF000014 decides whether the task query is limited to tasks
					// assigned to the current login id.
					boolean countManagerPermission = SCUIAuthorizationHelper
							.hasPermission(uiContext, "ISF000014");
					String currentUserLoginId = ISFMashupUtils
							.getCurrentLoginIdFromSession(uiContext);
					// This is the location stored by massageInput on this call or an earlier one.
					String currentLocation = (String) ISFMashupUtils
							.getAttributeFromUIContext(uiContext,
									"currentLocation", this, true);
					Element countTaskToBeUpdated = getMatchingCountTask(itemID,
							uom, currentLocation, countManagerPermission,
							currentUserLoginId, uiContext);

					formCountProductElemWithItemDetails(countTaskToBeUpdated,
							outEl, uiContext);

				} else { // item is not serial tracked
					ISFMashupUtils.throwError(
							"MSG_ProductNotSerialTracked",
							"This product does not have serialized units.");
				}

			}
		}

		if (logger.isVerboseEnabled()) {
			logger.verbose("***** Barcode translated data *****"
					+ SCXmlUtil.getString(outputEle));
		}
		return outputEle;
	}

	/*
	 * method to obtain the matching count tasks
	 */
	private Element getMatchingCountTask(String productId, String uom,
			String currentLocation, boolean hasManagerPermission,
			String loginId, SCUIContext uiContext) {
		// API to be invoked : https://<sim_host>:<sim_port>/isf/count-tasks?
		// taskStatus=IN_PROGRESS&productId=127792849371115056817&locationId=BW-NEW
		String relativeUrl = "/count-tasks?taskStatus=NOT_STARTED,IN_PROGRESS"
				+ "&productId=" + productId + "&unitOfMeasure=" + uom
				+ "&locationId=" + currentLocation;
		// For example, product SB-B-M, unit BAG and location BW-NEW give
		// "/count-tasks?taskStatus=NOT_STARTED,IN_PROGRESS&productId=SB-B-M&unitOfMeasure=BAG&locationId=BW-NEW",
		// with "&assignedToUserId=" and the login id added for non-managers.
		if (!hasManagerPermission) {
			relativeUrl += "&assignedToUserId=" + loginId;
		}

		Element countTaskArray = ISFSIMUtils.getEntityFromSim(uiContext,
				relativeUrl, "isf.count.execute.getMatchingCountTask");

		if (logger.isVerboseEnabled()) {
			logger.verbose("=====Output is" + SCXmlUtil.getString(countTaskArray));
		}

		// getting the first count task
		NodeList countTaskNL = countTaskArray
				.getElementsByTagName("countTask");
		// The null return after the error call is needed because the compiler requires a return on
		// this path.
		if (countTaskNL.getLength() == 0) {
			ISFMashupUtils.throwError("YCD00128" , "This product at this location is not to be counted.");
			return null;
		}

		// When several tasks match, only the first in SIM's response is used.
		return (Element) countTaskNL.item(0);
	}

	/*
	 * Method to form countProduct element with item details
	 */
	private void formCountProductElemWithItemDetails(Element currentTask,
			Element outEl, SCUIContext uiContext) {

		Element countItemElem = null;
		String itemID = SCXmlUtil.getAttribute(currentTask, "productId");
		String uom = SCXmlUtil.getAttribute(currentTask, "unitOfMeasure");
		// itemUOM joins product and unit with "|", for example "SB-B-M|BAG".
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
		// follows the item details.
		SCXmlUtil.importElement(countItemElem, itemDetails);

		if (logger.isVerboseEnabled()) {
			logger.verbose("countItemElem==="
					+ SCXmlUtil.getString(countItemElem));
		}

		// Here the task element itself is imported, whereas ISFScanToCount imports a copy and
		// removes the original.
		SCXmlUtil.importElement(countItemElem, currentTask);

	}

}
