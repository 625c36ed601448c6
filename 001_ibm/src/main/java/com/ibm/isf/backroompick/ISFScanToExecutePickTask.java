/*
 * Handles one scan during backroom picking. massageInput stores the pick request id and, when
 * present, the current SIM location in the UI context, and massageOutput reads both back after the
 * barcode is translated. A translation that carries SIMLocationContextualInfo is passed back
 * unchanged. Any other translation must be an item, which is matched to a task of the pick request
 * at the current location by product and unit of measure. That task is then posted to SIM as
 * picked, either by serial number or as one unit, and the SIM response is appended to the output.
 */
package com.ibm.isf.backroompick;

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

public class ISFScanToExecutePickTask extends ISFBaseMashup {

    private static YFCLogCategory logger = YFCLogCategory.instance(ISFScanToExecutePickTask.class.getName());

    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        super.massageInput(inputEl, mashupMetaData, uiContext);
        String moveRequestId = inputEl.getAttribute("pickRequestId");
        // pickRequestId is required on every call, and YCD00120 is reported when it is empty.
        if(!SCUtil.isVoid(moveRequestId)) {
            ISFMashupUtils.addAttributeToUIContext(uiContext, "pickRequestId", this, moveRequestId);
        } else {
            ISFMashupUtils.throwError("YCD00120", "pickRequestId must be passed.");
        }
        Element locCtxInfo = SCXmlUtil.getChildElement(inputEl, "LocationContextualInfo");
        // currentLocation is stored only when LocationContextualInfo has a non-empty
        // SIMLocationId. When the value read back in massageOutput is empty, getScannedItem
        // reports YCD00117.
        if(!SCUtil.isVoid(locCtxInfo) && !SCUtil.isVoid(locCtxInfo.getAttribute("SIMLocationId"))) {
            ISFMashupUtils.addAttributeToUIContext(uiContext, "currentLocation", this, locCtxInfo.getAttribute("SIMLocationId"));
        }
        if(logger.isVerboseEnabled()) {
            logger.verbose("Inside ISFScanToExecutePickTask massageInput input is:-" + SCXmlUtil.getString(inputEl));
        }
        return inputEl;
    }

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        super.massageOutput(outEl, mashupMetaData, uiContext);
        // An empty response is returned as is, before any UI context lookup.
        if(SCUtil.isVoid(outEl)) {
            return outEl;
        }
        if(logger.isVerboseEnabled()) {
            logger.verbose("Inside ISFScanToExecutePickTask massageOutput outEl is:-" + SCXmlUtil.getString(outEl));
        }
        // The translation count comes from the TotalNumberOfRecords attribute, not from counting
        // elements.
        Element translation = validateNumTranslations(outEl);
        String pickRequestId = (String)ISFMashupUtils.getAttributeFromUIContext(uiContext, "pickRequestId", this, true);
        Element simLocation = SCXmlUtil.getChildElement(translation, "SIMLocationContextualInfo");
        // A scanned location ends processing here: no SIM call is made, and outEl goes back with
        // the translation it already holds.
        if(!SCUtil.isVoid(simLocation)) {
            return outEl;
        }
        String currentLocation = (String)ISFMashupUtils.getAttributeFromUIContext(uiContext, "currentLocation", this, true);
        Element itemCtxInfo = getScannedItem(translation, pickRequestId, currentLocation);
        Element serialInfo = SCXmlUtil.getChildElement(itemCtxInfo, "SIMSerialDetail");
        // scannedSerial stays null for an item without SIMSerialDetail. In that case
        // updatePickTask sends pickedQuantity 1 instead of a serial.
        String scannedSerial = null;
        if(!SCUtil.isVoid(serialInfo)) {
            scannedSerial = serialInfo.getAttribute("serialNo");
        }
        Element taskToBeUpdated = getMatchingPickTask(scannedSerial, itemCtxInfo, pickRequestId, currentLocation, uiContext);
        if ( SCUtil.isVoid(taskToBeUpdated) ) {
            ISFMashupUtils.throwError("YCD00121", "No matching pick task found.");
        }
        if(logger.isVerboseEnabled()) {
                logger.verbose("========getMatchingMoveTask is" + SCXmlUtil.getString(taskToBeUpdated));
        }
        Element updatedMoveTask = updatePickTask(scannedSerial, taskToBeUpdated, itemCtxInfo, pickRequestId, currentLocation, uiContext);
        // The updated task returned by SIM is appended to the translation output rather than
        // replacing it.
        SCXmlUtil.importElement(outEl, updatedMoveTask);
        if(logger.isVerboseEnabled()) {
            logger.verbose("========Final output is" + SCXmlUtil.getString(outEl));
        }
        return outEl;
    }

    /**
     * Posts to pick-requests/{pickRequestId}/pick-tasks/{taskId}/pick. For example, request PR1
     * and task T7 give pick-requests/PR1/pick-tasks/T7/pick. An empty SIM response is reported as
     * YCD00001.
     */
    private Element updatePickTask(String scannedSerial, Element pickTaskToBeUpdated, Element itemCtxInfo, String pickRequestId, String currentLocation, SCUIContext uiContext) {
        String pickTaskId = pickTaskToBeUpdated.getAttribute("taskId");
        String relativeUrl = "pick-requests/" + pickRequestId + "/pick-tasks/" + pickTaskId + "/pick";
        Element postInput = SCXmlUtil.createDocument("Input").getDocumentElement();
        // A serial scan picks that one serial, while a non-serial scan picks a single unit per
        // scan.
        if(!SCUtil.isVoid(scannedSerial)) {
            SCXmlUtil.createChild(postInput, "pickedSerials").setTextContent(scannedSerial);
        } else {
            SCXmlUtil.setAttribute(postInput, "pickedQuantity", 1);
        }
        if(logger.isVerboseEnabled()) {
          logger.verbose("========Input is" + SCXmlUtil.getString(postInput));
        }
        Element pickTaskAfterUpdate = ISFSIMUtils.postReqToSim(uiContext, relativeUrl, postInput, "isf.backroompick.pick-order.updatePickTaskAfterScan");
        if(logger.isVerboseEnabled()) {
            logger.verbose("========Output is" + SCXmlUtil.getString(pickTaskAfterUpdate));
        }
        if(SCUtil.isVoid(pickTaskAfterUpdate)) {
            ISFMashupUtils.throwError("YCD00001", "Issue with calling SIM update.");
        }
        return pickTaskAfterUpdate;
    }

    /**
     * Chooses one task from SIM's list. An empty list reports YCD00121, and a single result is
     * taken without checking its status or location. With several results, the first task whose
     * sourceLocationId equals currentLocation and whose status is NOT_STARTED or IN_PROGRESS wins.
     * When no task qualifies, the method returns null and massageOutput reports the no-match
     * error.
     */
    private Element getMatchingPickTask(String scannedSerial, Element itemCtxInfo, String pickRequestId, String currentLocation, SCUIContext uiContext) {
        //Call GET on pick-requests/<pickRequestId>/pick-tasks?productId=<itemCtxInfo.ItemID>&unitOfMeasure=<itemCtxInfo.InventoryUOM>&sourceLocationId=<currentLocation>
        String productId = itemCtxInfo.getAttribute("ItemID");
        String uom = itemCtxInfo.getAttribute("InventoryUOM");
        // For example, request PR1, item ABC, unit EACH and location L2 give
        // pick-requests/PR1/pick-tasks?productId=ABC&unitOfMeasure=EACH&sourceLocationId=L2.
        String relativeUrl = "pick-requests/" + pickRequestId + "/pick-tasks?productId=" + productId + "&unitOfMeasure=" + uom + "&sourceLocationId=" + currentLocation;
        Element pickTaskArray = ISFSIMUtils.getEntityFromSim(uiContext, relativeUrl, "isf.backroompick.pick-order.getMatchingPickTaskAfterScan");
        if(logger.isVerboseEnabled()) {
            logger.verbose("=====Output is" + SCXmlUtil.getString(pickTaskArray));
        }
        // Each element named pickTasks is one task in the returned array.
        NodeList pickTaskNL = pickTaskArray.getElementsByTagName("pickTasks");
        if (pickTaskNL.getLength() == 0) {
            ISFMashupUtils.throwError("YCD00121", "Either product is not part of the pick request or it is not at the current location.");
        } else if (pickTaskNL.getLength() == 1) {
            return (Element) pickTaskNL.item(0);
        } else {
            for (int i=0; i<pickTaskNL.getLength(); i++) {
                Element currentPickTask = (Element) pickTaskNL.item(i);
                String pickTaskStatus = currentPickTask.getAttribute("status");
                // Because equals is called on currentLocation, a task with no sourceLocationId
                // never matches.
                if (currentLocation.equals(currentPickTask.getAttribute("sourceLocationId")) &&
                    ("NOT_STARTED".equals(pickTaskStatus) || ("IN_PROGRESS".equals(pickTaskStatus)))){
                    logger.debug("Found matching pick task with status NOT_STARTED or IN_PROGRESS");
                    return currentPickTask;
                }
            }
        }
        return null;
    }

    /**
     * Checks run in this order: a location was scanned, the barcode resolved to an item, a serial
     * was given if the item has IsSerialTracked set to Y, and pickRequestId is present. The item
     * context is then returned for task matching.
     */
    private Element getScannedItem(Element translation, String pickRequestId, String currentLocation) {
        Element itemCtxInfo = SCXmlUtil.getChildElement(translation, "ItemContextualInfo");
        if(SCUtil.isVoid(currentLocation)) {
            ISFMashupUtils.throwError("YCD00117", "Location should be scanned before scanning the product.");
        }
        if(!SCUtil.isVoid(itemCtxInfo)) {
            Element serialInfo = SCXmlUtil.getChildElement(itemCtxInfo, "SIMSerialDetail");
            if("Y".equals(itemCtxInfo.getAttribute("IsSerialTracked")) && SCUtil.isVoid(serialInfo)) {
                ISFMashupUtils.throwError("YCD00118", "Scan serial number for a serial tracked item.");
            }
        } else {
            ISFMashupUtils.throwError("YCD00063", "Invalid barcode scanned.");
        }
        if(SCUtil.isVoid(pickRequestId)) {
            ISFMashupUtils.throwError("YCD00120", "pickRequestId must be passed.");
        }
        return itemCtxInfo;
    }

    /**
     * For example, a TotalNumberOfRecords of 1 passes and returns the first Translation child, 0
     * gives YCD00063, and 2 gives YCD00064.
     */
    private Element validateNumTranslations(Element outEl) {
        Element translations = SCXmlUtil.getChildElement(outEl, "Translations");
        int numTransLation = SCXmlUtil.getIntAttribute(translations, "TotalNumberOfRecords");
        if (numTransLation == 0) {
            ISFMashupUtils.throwError("YCD00063", "Invalid barcode scanned.");
        } else if (numTransLation > 1) {
            ISFMashupUtils.throwError("YCD00064", "Scanned barcode returned multiple data translations.");
        }
        return SCXmlUtil.getChildElement(translations, "Translation");
    }

}
