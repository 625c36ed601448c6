/*
 * Handles one barcode scan in an ad hoc pick flow, using ISFSIMUtils calls to create and update
 * SIM move requests and move tasks. massageInput stores the move request id and the current
 * location from the request in the UI context, and massageOutput reads them back after the barcode
 * has been translated. A scanned location is returned unchanged, and virtual locations are
 * rejected. A scanned item or serial is validated and its inventory resolved. The code then
 * creates a request and task, picks one unit or serial against a matching task, or adds a new
 * task, and imports the result into the output.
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

public class ISFScanToPickAdhocMove extends ISFBaseMashup {
    private static YFCLogCategory logger = YFCLogCategory.instance(ISFScanToPickAdhocMove.class.getName());


    /**
     * Runs the base processing, then saves moveRequestId and the scanned SIMLocationId in the UI
     * context for massageOutput. Blank values are not stored, so a value saved by an earlier call
     * is left as it was.
     */
    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        super.massageInput(inputEl, mashupMetaData, uiContext);

        String moveRequestId = inputEl.getAttribute("moveRequestId");

        if (!SCUtil.isVoid(moveRequestId)) {
            ISFMashupUtils.addAttributeToUIContext(uiContext, "moveRequestId", this, moveRequestId);
        }

        Element locCtxInfo = SCXmlUtil.getChildElement(inputEl, "LocationContextualInfo");

        // Both the LocationContextualInfo element and a non-blank SIMLocationId are needed before
        // the location is recorded.
        if (!SCUtil.isVoid(locCtxInfo) && !SCUtil.isVoid(locCtxInfo.getAttribute("SIMLocationId"))) {
            ISFMashupUtils.addAttributeToUIContext(uiContext, "currentLocation", this, locCtxInfo.getAttribute("SIMLocationId"));
        }

        if (logger.isVerboseEnabled()) {
            logger.verbose("Inside ISFScanToExecuteAdhocMove massageInput input is:-" + SCXmlUtil.getString(inputEl));
        }

        return inputEl;
    }

    /**
     * Turns the translated scan into a picked move task. A void output is returned as it is,
     * before any translation check runs.
     */
    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        super.massageOutput(outEl, mashupMetaData, uiContext);
        if (SCUtil.isVoid(outEl)) {
            return outEl;
        } else {
            if (logger.isVerboseEnabled()) {
                logger.verbose("Inside ISFScanToMove massageOutput outEl is:-" + SCXmlUtil.getString(outEl));
            }

            // Exactly one translation must exist; validateNumTranslations rejects zero or several
            // with error codes.
            Element translation = validateNumTranslations(outEl);
            String moveRequestId = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "moveRequestId", this, true);

            // A location scan does no move-task work and returns the raw output. A location whose
            // virtual attribute is "true" is rejected with YCD00135.
            Element simLocation = SCXmlUtil.getChildElement(translation, "SIMLocationContextualInfo");
            if (!SCUtil.isVoid(simLocation)) {
                logger.verbose("Location is scanned so returning location");
                if (logger.isVerboseEnabled()) {
                    logger.verbose("========mashup output is" + SCXmlUtil.getString(outEl));
                }
                if ("true".equals(simLocation.getAttribute("virtual"))) {
                    ISFMashupUtils.throwError("YCD00135", "Virtual locations cannot be scanned.");
                }
                return outEl;
            }

            // May be blank when no location has been scanned yet; getScannedItem rejects that case
            // only for items that are not serial tracked.
            String currentLocation = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "currentLocation", this, true);

            Element itemCtxInfo = getScannedItem(translation, moveRequestId, currentLocation);

            Element serialInfo = SCXmlUtil.getChildElement(itemCtxInfo, "SIMSerialDetail");

            String scannedSerial = null;
            Element inventory = null;

            // For a serial scan, the serial's own locationId replaces the context location, and
            // the serial element itself serves as the inventory record. A serial sitting in
            // PICK-VIRTUAL is refused with YCD00136.
            if (!SCUtil.isVoid(serialInfo)) {
                scannedSerial = serialInfo.getAttribute("serialNo");
                inventory = serialInfo;
                currentLocation = serialInfo.getAttribute("locationId");
                if("PICK-VIRTUAL".equals(currentLocation)) {
                    ISFMashupUtils.throwError("YCD00136", "This serial is already being picked or moved.");
                }
            } else {
                // For a non-serial item, inventory is looked up in SIM at the current location.
                inventory = getInventory(uiContext, itemCtxInfo, currentLocation);
            }

            // getInventory returns null when more than one inventory record matches, so this check
            // also covers that case with YCD00125.
            if(SCUtil.isVoid(inventory)) {
                ISFMashupUtils.throwError("YCD00125","Inventory not available for this product at the current location.");
            }

            Element updatedMoveTask = null;

            // With no move request yet, an ADHOC request is created first and its moveRequestId is
            // used for the new task.
            if (SCUtil.isVoid(moveRequestId)) {
                Element moveRequest = createMoveRequest(uiContext);
                moveRequestId = moveRequest.getAttribute("moveRequestId");
                updatedMoveTask = createMoveTask(uiContext, moveRequestId, itemCtxInfo, currentLocation, inventory, scannedSerial);
            } else {
                // With an existing request, a task with the same product, unit of measure and
                // source location is picked against. When no such task exists, a new task is added
                // to the request.
                Element moveTaskToBeUpdated = getMatchingMoveTask(scannedSerial, itemCtxInfo, moveRequestId, currentLocation,
                        uiContext);

                if (logger.isVerboseEnabled()) {
                    logger.verbose("========getMatchingMoveTask is" + SCXmlUtil.getString(moveTaskToBeUpdated));
                }

                if (SCUtil.isVoid(moveTaskToBeUpdated)) {
                    updatedMoveTask = createMoveTask(uiContext, moveRequestId, itemCtxInfo, currentLocation, inventory, scannedSerial);
                } else {
                    updatedMoveTask = updateMoveTask(scannedSerial, moveTaskToBeUpdated, itemCtxInfo, moveRequestId,
                            currentLocation, uiContext);
                }
            }

            // The created or updated task is imported under the mashup output so the caller
            // receives it with the translations.
            SCXmlUtil.importElement(outEl, updatedMoveTask);

            if (logger.isVerboseEnabled()) {
                logger.verbose("========Final output is" + SCXmlUtil.getString(outEl));
            }

            return outEl;
        }
    }

    /**
     * Builds the body for a new task: the source location plus either the scanned serial in
     * requestedSerials or a requestedQuantity of 1, then stamps the inventory attributes onto it.
     * For example, moveRequestId "MR1" posts to "move-requests/MR1/move-tasks".
     */
    private Element createMoveTask(SCUIContext uiContext, String moveRequestId, Element itemCtxInfo, String currentLocation, Element inventory,
            String scannedSerial) {
        Element postInput = SCXmlUtil.createDocument("Input").getDocumentElement();

        SCXmlUtil.setAttribute(postInput, "sourceLocationId", currentLocation);
        if(!SCUtil.isVoid(scannedSerial))
        {
            SCXmlUtil.createChild(postInput, "requestedSerials").setTextContent(scannedSerial);
        }
        else
        {
            SCXmlUtil.setAttribute(postInput, "requestedQuantity", 1);
        }
        ISFSIMUtils.stampAllSIMInventoryAttributes(inventory, postInput);

        String relativeUrl = "move-requests/" + moveRequestId + "/move-tasks";

        if (logger.isVerboseEnabled()) {
            logger.verbose("========input is" + SCXmlUtil.getString(postInput));
        }

        Element moveTask = ISFSIMUtils.postReqToSim(uiContext, relativeUrl, postInput, "isf.move-inventory.adhoc.createMoveTask");

        if (logger.isVerboseEnabled()) {
            logger.verbose("========output is" + SCXmlUtil.getString(moveTask));
        }

        return moveTask;
    }

    /**
     * Posts a new ADHOC move request assigned to the session user's Loginid. When there is no
     * current user, assignedToUserId is sent as an empty string.
     */
    private Element createMoveRequest(SCUIContext uiContext) {
        String user = "";

        Element currentUser = ISFMashupUtils.getCurrentUserFromSession(uiContext);
        if (!SCUtil.isVoid(currentUser)) {
            user = currentUser.getAttribute("Loginid");
        }

        Element postInput = SCXmlUtil.createDocument("Input").getDocumentElement();

        SCXmlUtil.setAttribute(postInput, "type", "ADHOC");
        SCXmlUtil.setAttribute(postInput, "assignedToUserId", user);

        if (logger.isVerboseEnabled()) {
            logger.verbose("========input is" + SCXmlUtil.getString(postInput));
        }

        Element moveRequest = ISFSIMUtils.postReqToSim(uiContext, "move-requests", postInput, "isf.move-inventory.adhoc.createMoveRequest");

        if (logger.isVerboseEnabled()) {
            logger.verbose("========output is" + SCXmlUtil.getString(moveRequest));
        }

        return moveRequest;
    }

    /**
     * Queries SIM inventory by the item's ItemID and the location; ItemID "A" and location "L1"
     * give "inventory?productId=A&locationId=L1". One child is returned as the record, several
     * give null, and none raises YCD00125.
     */
    private Element getInventory(SCUIContext uiContext, Element itemCtxInfo, String currentLocation) {
        String relativeUrl = "inventory?productId=" + itemCtxInfo.getAttribute("ItemID") + "&locationId=" + currentLocation;

        Element inventoryOutput = ISFSIMUtils.getEntityFromSim(uiContext, relativeUrl, "isf.move-inventory.adhoc.checkInventory");

        if (logger.isVerboseEnabled()) {
            logger.verbose("========Inventory output is" + SCXmlUtil.getString(inventoryOutput));
        }

        if (inventoryOutput.getChildNodes().getLength() == 1) {
            return (Element) inventoryOutput.getFirstChild();
        } else if (inventoryOutput.getChildNodes().getLength() > 1) {
            return null;
        } else {
            ISFMashupUtils.throwError("YCD00125", "Inventory not available for this product at the current location.");
            return null;
        }
    }

    /**
     * Posts a pick to "move-requests/{id}/move-tasks/{taskId}/pick", sending the serial in
     * pickedSerials or a pickedQuantity of 1. A void response raises YCD00001. Otherwise the
     * scanned serial is stamped for display on the returned task.
     */
    private Element updateMoveTask(String scannedSerial, Element moveTaskToBeUpdated, Element itemCtxInfo, String moveRequestId,
            String currentLocation, SCUIContext uiContext) {
        String moveTaskId = moveTaskToBeUpdated.getAttribute("taskId");
        String relativeUrl = "move-requests/" + moveRequestId + "/move-tasks/" + moveTaskId + "/pick";

        Element postInput = SCXmlUtil.createDocument("Input").getDocumentElement();
        if(!SCUtil.isVoid(scannedSerial)) {
            SCXmlUtil.createChild(postInput, "pickedSerials").setTextContent(scannedSerial);
        }
        else {
            SCXmlUtil.setAttribute(postInput, "pickedQuantity", 1);
        }

        if (logger.isVerboseEnabled()) {
            logger.verbose("========Input is" + SCXmlUtil.getString(postInput));
        }

        Element moveTaskAfterUpdate = ISFSIMUtils.postReqToSim(uiContext, relativeUrl, postInput, "isf.move-inventory.execute.updateMoveTask");

        if (logger.isVerboseEnabled()) {
            logger.verbose("========Output is" + SCXmlUtil.getString(moveTaskAfterUpdate));
        }

        if (SCUtil.isVoid(moveTaskAfterUpdate)) {
            ISFMashupUtils.throwError("YCD00001", "Issue with calling SIM update.");
        }
        ISFSIMUtils.stampDisplaySerial(moveTaskAfterUpdate, scannedSerial);
        return moveTaskAfterUpdate;
    }

    /**
     * Searches the request's tasks filtered by ItemID, InventoryUOM and source location. A single
     * moveTasks element is returned directly.
     */
    private Element getMatchingMoveTask(String scannedSerial, Element itemCtxInfo, String moveRequestId, String currentLocation,
            SCUIContext uiContext) {
        String productId = itemCtxInfo.getAttribute("ItemID");
        String uom = itemCtxInfo.getAttribute("InventoryUOM");

        String relativeUrl = "move-requests/" + moveRequestId + "/move-tasks" + "?productId=" + productId + "&unitOfMeasure=" + uom
                + "&sourceLocationId=" + currentLocation;

        Element moveTaskArray = ISFSIMUtils.getEntityFromSim(uiContext, relativeUrl, "isf.move-inventory.execute.getMatchingMoveTask");

        if (logger.isVerboseEnabled()) {
            logger.verbose("=====Output is" + SCXmlUtil.getString(moveTaskArray));
        }

        NodeList moveTaskNL = moveTaskArray.getElementsByTagName("moveTasks");

        if (moveTaskNL.getLength() == 1) {
            return (Element) moveTaskNL.item(0);
        } else if (moveTaskNL.getLength() > 1) {
            for (int i = 0; i < moveTaskNL.getLength(); i++) {
                Element currentMoveTask = (Element) moveTaskNL.item(i);
                if (currentLocation.equals(currentMoveTask.getAttribute("sourceLocationId"))) {
                    return currentMoveTask;
                }
            }
        }

        return null;
    }

    /**
     * Checks the scan in order. A non-serial item with no location raises YCD00117. A
     * serial-tracked item without SIMSerialDetail raises YCD00118. A missing ItemContextualInfo
     * raises YCD00063. moveRequestId is not read here.
     */
    private Element getScannedItem(Element translation, String moveRequestId, String currentLocation) {
        Element itemCtxInfo = SCXmlUtil.getChildElement(translation, "ItemContextualInfo");

        if (SCUtil.isVoid(currentLocation) && !SCUtil.isVoid(itemCtxInfo) && !"Y".equals(itemCtxInfo.getAttribute("IsSerialTracked"))) {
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

        return itemCtxInfo;
    }

    /**
     * Reads TotalNumberOfRecords from Translations. A count of 0 raises YCD00063, a count of 2 or
     * more raises YCD00064, and a count of 1 returns the Translation child.
     */
    private Element validateNumTranslations(Element outEl) {

        Element translations = SCXmlUtil.getChildElement(outEl, "Translations");

        int numTransLation = SCXmlUtil.getIntAttribute(translations, "TotalNumberOfRecords");

        if (numTransLation == 0) {
            ISFMashupUtils.throwError("YCD00063", "Invalid barcode scanned.");
        } else if (numTransLation > 1) {

            ISFMashupUtils.throwError("YCD00064", "Scanned barcode returned multiple data translations.");
        } else {
            return SCXmlUtil.getChildElement(translations, "Translation");
        }
        // Reached only after an error branch whose throwError call returned normally; the same
        // Translation child lookup is returned.
        return SCXmlUtil.getChildElement(translations, "Translation");

    }


}
