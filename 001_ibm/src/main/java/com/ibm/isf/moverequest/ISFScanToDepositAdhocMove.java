/*
 * Mashup that handles one scan while depositing an ad hoc move. massageInput requires
 * moveRequestId and saves it in the UI context, along with the scanned SIM location when present.
 * massageOutput requires exactly one barcode translation and returns a scanned location untouched.
 * For an item scan, it validates the item, fetches that product's move tasks, chooses one, and
 * posts a one-unit or one-serial deposit to the current location. The updated task is then
 * appended to the output. The UI-context attributes are the only link between the input and output
 * stages.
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

/**
 * finds the matching move task and calls deposit api.
 */
public class ISFScanToDepositAdhocMove extends ISFBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory.instance(ISFScanToDepositAdhocMove.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageInput(inputEl, mashupMetaData, uiContext);
		String moveRequestId = inputEl.getAttribute("moveRequestId");
		// A missing moveRequestId is reported as YCD00120, because the deposit URL cannot be built
		// without it.
		if (!SCUtil.isVoid(moveRequestId))
			ISFMashupUtils.addAttributeToUIContext(uiContext, "moveRequestId", this, moveRequestId);
		else 
			ISFMashupUtils.throwError("YCD00120", "moveRequestId must be passed.");
		
		//set current location
		Element locCtxInfo = SCXmlUtil.getChildElement(inputEl, "LocationContextualInfo");		
		// currentLocation is stored only when SIMLocationId is non-void. Otherwise massageOutput
		// reads it as void, and getScannedItem rejects non-serial items.
		if(!SCUtil.isVoid(locCtxInfo)) {
			if(!SCUtil.isVoid(locCtxInfo.getAttribute("SIMLocationId")))
				ISFMashupUtils.addAttributeToUIContext(uiContext, "currentLocation", this, locCtxInfo.getAttribute("SIMLocationId"));
		}			
		if(logger.isVerboseEnabled()){
			logger.verbose("Inside ISFScanToDepositAdhocMove massageInput" +
					" input is:-"+SCXmlUtil.getString(inputEl));
		}
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageOutput(outEl, mashupMetaData, uiContext);

		// A void output is passed back without checking translations.
		if (SCUtil.isVoid(outEl))
			return outEl;
		
		if (logger.isVerboseEnabled()) {
			logger.verbose("Inside ISFScanToMove massageOutput" + 
					" outEl is:-" + SCXmlUtil.getString(outEl));
		}

		// Fails unless exactly one translation came back, then works only with that one
		// Translation element.
		Element translation = validateNumTranslations(outEl);

		String moveRequestId = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "moveRequestId", this, true);
		
		//a scanned location is returned as is
		Element simLocation = SCXmlUtil.getChildElement(translation, "SIMLocationContextualInfo");		
		// A location scan ends the call here, so no move task is looked up or deposited.
		if(!SCUtil.isVoid(simLocation)) {
			logger.verbose("Location is scanned so returning location");
			if(logger.isVerboseEnabled())
				logger.verbose("========mashup output is"+SCXmlUtil.getString(outEl));
			return outEl;
		}
		
		String currentLocation = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "currentLocation", this, true);
				
		Element itemCtxInfo = getScannedItem(translation,moveRequestId,currentLocation);
		
		// get serial. 
		Element serialInfo = SCXmlUtil.getChildElement(itemCtxInfo, "SIMSerialDetail");		
		// The serial stays null for non-serial items, which makes updateMoveTask send quantity 1
		// instead of a serial.
		String scannedSerial = null;
		if(!SCUtil.isVoid(serialInfo)) {
			scannedSerial=serialInfo.getAttribute("serialNo");
		}
		
		Element moveTaskToBeUpdated = getMatchingMoveTask(scannedSerial, itemCtxInfo, moveRequestId, currentLocation, uiContext);
				
		// A null result from getMatchingMoveTask means no open task fits, and it is reported as
		// YCD00121.
		if(SCUtil.isVoid(moveTaskToBeUpdated)) {
			ISFMashupUtils.throwError("YCD00121", "No matching move task found.");
		}
		
		if(logger.isVerboseEnabled())
			logger.verbose("========getMatchingMoveTask is"+SCXmlUtil.getString(moveTaskToBeUpdated));
		
		//update move task to SIM
		Element updatedMoveTask = updateMoveTask(scannedSerial, moveTaskToBeUpdated, itemCtxInfo, moveRequestId, currentLocation, uiContext);
		// The task as SIM returns it after the deposit is added to the mashup output.
		SCXmlUtil.importElement(outEl, updatedMoveTask);
				
		if(logger.isVerboseEnabled())
			logger.verbose("========Final output is"+SCXmlUtil.getString(outEl));
		
		
		return outEl;
	}

	/**
	 * For request "MR1" and task "T7", this posts to "move-requests/MR1/move-tasks/T7/deposit".
	 * The body holds a serials element with the scanned serial, or quantity 1, so each scan
	 * deposits one unit. targetLocationId is the location saved by massageInput; for
	 * serial-tracked items, that location may not have been scanned.
	 */
	private Element updateMoveTask(String scannedSerial, Element moveTaskToBeUpdated, Element itemCtxInfo, String moveRequestId, String currentLocation, SCUIContext uiContext) {
		String moveTaskId = moveTaskToBeUpdated.getAttribute("taskId");
		String relativeUrl = "move-requests/"+moveRequestId+"/move-tasks/"+moveTaskId+"/deposit";
		Element postInput = SCXmlUtil.createDocument("Input").getDocumentElement();
		if(!SCUtil.isVoid(scannedSerial)) {
			Element serialElem = SCXmlUtil.createChild(postInput, "serials");
			serialElem.setTextContent(scannedSerial);
		} else {
			SCXmlUtil.setAttribute(postInput, "quantity", 1);
		}
		postInput.setAttribute("targetLocationId", currentLocation);
		if(logger.isVerboseEnabled()) {
			logger.verbose("========Input to isf.move-inventory.execute.updateMoveTask is"+SCXmlUtil.getString(postInput));
		}
		Element moveTaskAfterUpdate = ISFSIMUtils.postReqToSim(uiContext, relativeUrl, postInput, "isf.move-inventory.execute.updateMoveTask");
				
		if(logger.isVerboseEnabled()) {
			logger.verbose("========Output to isf.move-inventory.execute.updateMoveTask is"+SCXmlUtil.getString(moveTaskAfterUpdate));
		}
		
		// A void SIM response is reported as YCD00001 before any serial stamping is tried.
		if(SCUtil.isVoid(moveTaskAfterUpdate)) {
			ISFMashupUtils.throwError("YCD00001", "Issue with calling SIM update.");
		}
		
		ISFSIMUtils.stampDisplaySerial(moveTaskAfterUpdate, scannedSerial);
		return moveTaskAfterUpdate;
	}

	/**
	 * A single returned task is used whatever its status or target. With several tasks, the first
	 * backward pass drops COMPLETED and CANCELLED tasks and returns an open task whose target
	 * equals currentLocation. The second pass returns an open task with a blank target. Example:
	 * T1 open at B, T2 completed, T3 open at A. At A, T3 is returned. At C, T2 is removed, neither
	 * pass matches, and null is returned.
	 */
	private Element getMatchingMoveTask(String scannedSerial, Element itemCtxInfo, String moveRequestId, String currentLocation, SCUIContext uiContext) {
		String productId = itemCtxInfo.getAttribute("ItemID");
		String uom = itemCtxInfo.getAttribute("InventoryUOM");
		// The product and unit of measure come from ItemID and InventoryUOM on the scanned item's
		// context info.
		String relativeUrl = "move-requests/"+moveRequestId+"/move-tasks?productId="+productId+"&unitOfMeasure="+uom;
		
		Element moveTaskArray = ISFSIMUtils.getEntityFromSim(uiContext, relativeUrl, "isf.move-inventory.execute.getMatchingMoveTask");	
		
		if(logger.isVerboseEnabled())
			logger.verbose("=====Output is"+SCXmlUtil.getString(moveTaskArray));

		NodeList moveTaskNL = moveTaskArray.getElementsByTagName("moveTasks");
		if(moveTaskNL.getLength() == 1) {
			return (Element)moveTaskNL.item(0) ;
		} else if(moveTaskNL.getLength() > 1){
			//drop completed or cancelled tasks; prefer an open task targeting the current location
			for (int i=moveTaskNL.getLength()-1;i>=0;i--) {
				Element currentMoveTask = (Element) moveTaskNL.item(i);				
				String status = currentMoveTask.getAttribute("status");
				if("COMPLETED".equals(status)  || "CANCELLED".equals(status)) {
					SCXmlUtil.removeNode(currentMoveTask);
				} else {
					String tgtLocation = currentMoveTask.getAttribute("targetLocationId");
					if(tgtLocation != null && tgtLocation.equals(currentLocation))
						return currentMoveTask;
				}
			}
			for (int i=moveTaskNL.getLength()-1;i>=0;i--) {
				Element currentMoveTask = (Element) moveTaskNL.item(i);				
				String status = currentMoveTask.getAttribute("status");
				if("COMPLETED".equals(status)  || "CANCELLED".equals(status)) {
					SCXmlUtil.removeNode(currentMoveTask);
				} else {
					String tgtLocation = currentMoveTask.getAttribute("targetLocationId");
					if(SCUtil.isVoid(tgtLocation))//if tgt location is void in one move task then use it
						return currentMoveTask;
				}
			}			
		}
		return null;
	}

	/**
	 * A non-serial item needs a scanned location first (YCD00117). A serial-tracked item needs
	 * SIMSerialDetail (YCD00118). A translation without ItemContextualInfo counts as an invalid
	 * barcode (YCD00063).
	 */
	private Element getScannedItem(Element translation, String moveRequestId, String currentLocation) {
		Element itemCtxInfo = SCXmlUtil.getChildElement(translation, "ItemContextualInfo");				
		if(!SCUtil.isVoid(itemCtxInfo) && SCUtil.isVoid(currentLocation) && !"Y".equals(itemCtxInfo.getAttribute("IsSerialTracked"))) {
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
		
		return itemCtxInfo;
	}

	/**
	 * TotalNumberOfRecords of 0 is reported as an invalid barcode (YCD00063), and more than 1 as
	 * YCD00064. Otherwise the single Translation child is returned.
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
