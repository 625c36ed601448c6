/*
 * Records one count against a single count task and returns that task wrapped with its item
 * details. massageInput stores any ScannedSerial from the request in the UI context before the
 * REST call, since massageOutput receives only the response. massageOutput wraps the returned task
 * in a countProduct element with item details and checks assignment for users holding permission
 * ISF000014. It may then assign and start the task through SIM posts. Finally it posts the count
 * and replaces the original task element with the updated one the service returns.
 */
package com.ibm.isf.count;

import com.ibm.isf.common.mashups.ISFRestBaseMashup;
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

public class ISFCountExtraSerial extends ISFRestBaseMashup {
	
	private static YFCLogCategory logger = YFCLogCategory
			.instance(ISFCountExtraSerial.class.getName());
	
    @Override
    public Element massageInput(Element inputEl,  SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        if (logger.isVerboseEnabled()) {
              logger.verbose("=======Inside ISFGetCountRequest massageInput=="+SCXmlUtil.getString(inputEl));
        }
        
        // The serial is stored only when non-empty, under the key ScannedSerial with this mashup
        // passed as owner; massageOutput reads it back with the same key and owner.
        String scannedSerial = inputEl.getAttribute("ScannedSerial");
        if(!SCUtil.isVoid(scannedSerial)) {
        	ISFMashupUtils.addAttributeToUIContext(uiContext,  "ScannedSerial",  this, scannedSerial);
        }

        inputEl = super.massageInput(inputEl,  mashupMetaData,  uiContext);
        ISFSIMUtils.setEndPointConfig(inputEl);
        
        return inputEl;
    }
    
	@Override
	@SuppressWarnings("unused")
	public Element massageOutput(Element outDoc, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
	    
		// The return value is not used; the next step reads outDoc directly as the task to wrap.
		super.massageOutput(outDoc,mashupMetaData,uiContext);
		Element countProductDetails = SCXmlUtil.createDocument("countProductDetails").getDocumentElement();
		formCountProductElemWithItemDetails(outDoc, countProductDetails, uiContext);
			
		// The result decides both the assignment checks below and the branch taken in
		// initializeCountTask.
		boolean countManagerPermission = SCUIAuthorizationHelper.hasPermission(uiContext,"ISF000014");  
		
		String currentUserLoginId = ISFMashupUtils.getCurrentLoginIdFromSession(uiContext);
		NodeList tasksNL  = countProductDetails.getElementsByTagName("countTask");
		// Takes the first countTask element under the new wrapper; the steps below need one to
		// exist, because item(0) is otherwise null.
		Element currentTask = (Element)tasksNL.item(0);
		String assignedToUserId = currentTask.getAttribute("assignedToUserId");
		// A permitted user takes over an unassigned task. If the task belongs to someone else,
		// MSG_AssignedToOtherUser stops the request before any count is posted. Users without the
		// permission skip both branches.
		if(countManagerPermission && SCUtil.isVoid(assignedToUserId)) {
			assignCountTaskToManager(uiContext, currentTask, currentUserLoginId);
		}
		
		else if(countManagerPermission && !SCUtil.isVoid(assignedToUserId) && !currentUserLoginId.equals(assignedToUserId)) {
        	ISFMashupUtils.throwError("MSG_AssignedToOtherUser", "This count task is assigned to some other user. Please assign it to yourself first.");
        }
		Element updatedTaskAfterCount;
		Element countProduct = SCXmlUtil.getChildElement(countProductDetails, "countProduct");
		Element item= SCXmlUtil.getChildElement(countProduct, "Item");
		Element inventoryParameters = SCXmlUtil.getChildElement(item, "InventoryParameters");
		boolean isSerialTracked= false;
		// isSerialTracked stays false when the item details carry no InventoryParameters element,
		// and only the exact value Y turns it on.
		if(!SCUtil.isVoid(inventoryParameters)){
			isSerialTracked = "Y".equals(inventoryParameters.getAttribute("IsSerialTracked"));
		} 	
		String scannedSerial =   (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "ScannedSerial",  this, isSerialTracked);
	
		// A task flagged serialScanningRequired cannot be counted without a serial, so this error
		// is raised before the task is started or counted.
		if(SCXmlUtil.getBooleanAttribute(currentTask,"serialScanningRequired") && SCUtil.isVoid(scannedSerial)) {
			ISFMashupUtils.throwError("YCD00129", "Serial needs to be scanned for this task.");
		}
		
		// Starting and assignment run before recording, so the record-count post targets a task
		// already moved out of NOT_STARTED where this user is allowed to start it.
		initializeCountTask(uiContext, currentTask, countManagerPermission, currentUserLoginId);
		// The literal true makes recordCount send the serial whenever the task requires serial
		// scanning, whatever the item's tracking flag computed above.
		updatedTaskAfterCount = recordCount(uiContext, currentTask,  scannedSerial, true);
		// The updated task from the service is imported as a copy and the pre-count task element
		// is removed, so the result holds the post-count state.
		countProduct = SCXmlUtil.getChildElement(countProductDetails, "countProduct");
		SCXmlUtil.importElement(countProduct,SCXmlUtil.getCopy(updatedTaskAfterCount));
		SCXmlUtil.removeNode(currentTask);
		
		if(logger.isVerboseEnabled()){
			logger.verbose("========Final output is"+SCXmlUtil.getString(countProductDetails));
		}
		return countProductDetails;


	}
	
	/**
	 * Builds the countProduct wrapper under outEl. It takes key attributes from the task, imports
	 * item details fetched for the product and UOM, then imports the task itself after them.
	 * Example: productId A100 and unitOfMeasure EACH give itemUOM A100|EACH.
	 */
	private void formCountProductElemWithItemDetails(Element currentTask, Element outEl, SCUIContext uiContext) {
		Element countItemElem = null;
		String itemID = SCXmlUtil.getAttribute(currentTask,"productId");
		String uom = SCXmlUtil.getAttribute(currentTask,"unitOfMeasure");
		String uniqueItemUOM = itemID + "|" + uom;
		if (SCUtil.isVoid(uniqueItemUOM)) {
			uniqueItemUOM = "";
		}
		countItemElem = SCXmlUtil.createChild(outEl, "countProduct");
		countItemElem.setAttribute("itemUOM", uniqueItemUOM);
		countItemElem.setAttribute("productId", itemID);
		countItemElem.setAttribute("unitOfMeasure", uom);

		Element itemDetails = ISFItemUtils.getItemDetails(itemID, uom, uiContext);
		SCXmlUtil.importElement(countItemElem, itemDetails);
		if(logger.isVerboseEnabled())
			logger.verbose("countItemElem===" + SCXmlUtil.getString(countItemElem));
		// The task is imported after the item details, and massageOutput later finds it by tag
		// name inside the wrapper.
		SCXmlUtil.importElement(countItemElem,currentTask);
	}	
		
	/**
	 * Assigns the task to the given login by a POST to count-tasks/assign-user, sending the task
	 * ID in a taskIds child. The response is only logged, so the task element passed in keeps the
	 * assignedToUserId it had.
	 */
	private void assignCountTaskToManager(SCUIContext uiContext, Element countTaskToBeUpdated, String loginId) {
		String relativeUrl = "count-tasks/assign-user";
		Element postInput= SCXmlUtil.createDocument("Input").getDocumentElement();
		postInput.setAttribute("assignedToUserId", loginId);
		SCXmlUtil.createChild(postInput, "taskIds").setTextContent(countTaskToBeUpdated.getAttribute("countTaskId"));
		if(logger.isVerboseEnabled()){
			logger.verbose("========Input is"+SCXmlUtil.getString(postInput));
		}
		Element countTaskAfterStarting = ISFSIMUtils.postReqToSim(uiContext,relativeUrl,postInput, "isf.count.execute.assignCountTask");
		if(logger.isVerboseEnabled())
			logger.verbose("========Output is"+SCXmlUtil.getString(countTaskAfterStarting));
		
	}
	
	/**
	 * Moves a NOT_STARTED task to started, assigning it first when a permitted user finds it
	 * unassigned. A permitted user facing a task owned by another login returns without starting
	 * it, while users without the permission start it directly. An IN_PROGRESS task owned by
	 * another login raises MSG_CountTaskIsAssignedToAnotherUser, with the owner under
	 * assignedUserId. Any other status changes nothing.
	 */
	private void initializeCountTask(SCUIContext uiContext, Element countTaskToBeUpdated, boolean hasManagerPermission, String loginId) {
		String status = SCXmlUtil.getAttribute(countTaskToBeUpdated, "status");
		String assignedUser =SCXmlUtil.getAttribute(countTaskToBeUpdated, "assignedToUserId");
		if("NOT_STARTED".equals(status)){
		
			if(hasManagerPermission) {
				if(SCUtil.isVoid(assignedUser)) {
					assignCountTaskToManager(uiContext, countTaskToBeUpdated, loginId);	
				}
				else {
					if(!loginId.equals(assignedUser)) {return;}
				}			
			}
				
			markCountTaskAsStarted(uiContext, countTaskToBeUpdated);
		}
		else if("IN_PROGRESS".equals(status)) {
			if (!loginId.equals(assignedUser)) {
				Map<String, String> assignToid = new HashMap<String, String>();
				assignToid.put("assignedUserId",  assignedUser);
				ISFMashupUtils.throwErrorWithAdditionalData("MSG_CountTaskIsAssignedToAnotherUser", "This count task is being executed by another store associate", assignToid);
			}
		}
				
	}
	/**
	 * Posts an empty Input to
	 * count-requests/{countRequestId}/count-tasks/{countTaskId}/start-count; the response is only
	 * logged.
	 */
	private void markCountTaskAsStarted(SCUIContext uiContext,Element countTaskToBeUpdated){
		String relativeUrl = "count-requests/"+countTaskToBeUpdated.getAttribute("countRequestId")
					+"/count-tasks/"+countTaskToBeUpdated.getAttribute("countTaskId")+"/start-count";
		Element postInput= SCXmlUtil.createDocument("Input").getDocumentElement();
		if(logger.isVerboseEnabled())
			logger.verbose("========Input is"+SCXmlUtil.getString(postInput));
		Element countTaskAfterStarting = ISFSIMUtils.postReqToSim(uiContext,relativeUrl,postInput, "isf.count.execute.startCountTask");
		if(logger.isVerboseEnabled())
			logger.verbose("========Output is"+SCXmlUtil.getString(countTaskAfterStarting));
		
	}
	
	/**
	 * Records one unit per call. When the task requires serial scanning and the flag is set, the
	 * scanned serial goes into a serials child; otherwise count is 1. Example: a task for A100 in
	 * EACH that needs no serial sends count=1, productId A100 and unitOfMeasure EACH.
	 */
	private Element recordCount(SCUIContext uiContext, Element countTaskToBeUpdated, String scannedSerial, boolean isSerialTracked){
		String relativeUrl = "count-requests/"+countTaskToBeUpdated.getAttribute("countRequestId")
					+"/count-tasks/"+countTaskToBeUpdated.getAttribute("countTaskId")+"/record-count";
		Element postInput= SCXmlUtil.createDocument("Input").getDocumentElement();
		if(SCXmlUtil.getBooleanAttribute(countTaskToBeUpdated, "serialScanningRequired") && isSerialTracked) {
			SCXmlUtil.createChild(postInput, "serials").setTextContent(scannedSerial);
		}
		else {
			postInput.setAttribute("count", "1");
		}
		postInput.setAttribute("productId",countTaskToBeUpdated.getAttribute("productId") );
		postInput.setAttribute("unitOfMeasure", countTaskToBeUpdated.getAttribute("unitOfMeasure"));	
		if(logger.isVerboseEnabled())
			logger.verbose("========Input is"+SCXmlUtil.getString(postInput));
		Element countTaskAfterUpdate = ISFSIMUtils.postReqToSim(uiContext,relativeUrl,postInput, "isf.count.execute.recordCountTask");
		if(logger.isVerboseEnabled())
			logger.verbose("========Output is"+SCXmlUtil.getString(countTaskAfterUpdate));
		
		// The service's task element is returned so massageOutput can import it in place of the
		// pre-count task.
		return countTaskAfterUpdate;
		
	}
		
	
}
