/*
 * Builds a GET request for the current store's putaway tasks and reshapes the reply. On input it
 * saves any GroupByLocation value in the UI context, because massageOutput reads it back from
 * there and not from the input. On output, a lone task is wrapped in a putawayTaskList along with
 * its chain of alternate tasks, and each task gets item details and a display serial. Summary
 * values are stamped on the root, and the tasks may then be moved under one group element per
 * source or target location.
 */
package com.ibm.isf.putaway;

import com.ibm.isf.common.mashups.ISFRestBaseMashup;
import com.ibm.isf.mashups.utils.ISFItemUtils;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class gets/searches for putaway tasks. The tasks can be returned as they are, or grouped by the source
 * locations containing the tasks or by the target locations.
 */
public class ISFGetPutawayTasks extends ISFRestBaseMashup {

    private static YFCLogCategory logger = YFCLogCategory.instance(ISFGetPutawayTasks.class.getName());

    /**
     * GroupByLocation is read before inputEl may be replaced, since a new RESTData element would
     * not carry it. A void value is not stored here. Each REST attribute below is filled only when
     * the caller left it void, so values the caller supplied take precedence.
     */
    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        String grpByAttr = inputEl == null ? "" : inputEl.getAttribute("GroupByLocation");
        if (!SCUtil.isVoid(grpByAttr)) {
            ISFMashupUtils.addAttributeToUIContext(uiContext, "GroupByLocation", this, grpByAttr);
        }
        if (SCUIUtils.isVoid(inputEl)) {
            inputEl = SCXmlUtil.createDocument("RESTData").getDocumentElement();
        }

        if (SCUIUtils.isVoid(SCXmlUtil.getAttribute(inputEl, "HTTPMethod"))) {
            SCXmlUtil.setAttribute(inputEl, "HTTPMethod", "GET");
        }

        if (SCUIUtils.isVoid(SCXmlUtil.getAttribute(inputEl, "RestEndPointConfigProperty"))) {
            ISFSIMUtils.setEndPointConfig(inputEl);
        }

        // RestURL: stores/<shipNode>/putaway-tasks[?<QueryParams>]
        if (SCUIUtils.isVoid(SCXmlUtil.getAttribute(inputEl, "RestURL"))) {
            // Example: ship node S1 with QueryParams status=PICKED gives
            // stores/S1/putaway-tasks?status=PICKED. QueryParams is appended exactly as given.
            String restUrl = "stores/" + ISFMashupUtils.getCurrentShipNode(uiContext) + "/" + "putaway-tasks";

            if (!SCUIUtils.isVoid(SCXmlUtil.getAttribute(inputEl, "QueryParams"))) {
                restUrl = restUrl + "?" + SCXmlUtil.getAttribute(inputEl, "QueryParams");
            }

            SCXmlUtil.setAttribute(inputEl, "RestURL", restUrl);
        }

        if (logger.isVerboseEnabled()) {
            logger.verbose("restUrl is : " + SCXmlUtil.getAttribute(inputEl, "RestURL"));
        }

        if (logger.isVerboseEnabled()) {
            logger.verbose("=======Inside ISFGetPutawayTasks massageInput==" + SCXmlUtil.getString(inputEl));
        }

        inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
        return inputEl;
    }

    /**
     * Tasks are enriched before grouping, so the copies moved into groups already carry item
     * details. The root's Overall attributes are computed over all tasks, including fetched
     * alternates.
     */
    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
        boolean allPicked = true;
        if (logger.isVerboseEnabled()) {
            logger.verbose("=======original output========" + SCXmlUtil.getString(outEl));
        }

        // root was putawayTask. So create a outEl with putawayTaskList as root and add a copy of the putawayTask
        // element as subelement.
        if (outEl.getNodeName().equals("putawayTask")) {
            Element output = SCXmlUtil.createDocument("putawayTaskList").getDocumentElement();
            SCXmlUtil.importElement(output, SCXmlUtil.getCopy(outEl));
            outEl = output;
            // Only a single-task reply gets its alternates appended; a list reply is used as
            // returned.
            addAlternateTasksToOutput(outEl, SCXmlUtil.getChildElement(outEl, "putawayTask"), uiContext);
        }

        stampItemAttributesAndDisplaySerials(outEl, uiContext);

        // Any value other than sourceLocationId or targetLocationId returns the tasks ungrouped,
        // with no AllPicked attribute.
        String grpByLocAttr = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "GroupByLocation", this,
                true);
        logger.verbose("=======GroupByLocation=" + grpByLocAttr);

        if (!SCUtil.isVoid(grpByLocAttr)) {

            String listTag = "";

            if ("sourceLocationId".equals(grpByLocAttr)) {
                listTag = "putawaySourceLocations";
            } else if ("targetLocationId".equals(grpByLocAttr)) {
                listTag = "putawayTargetLocations";
            } else {
                if (logger.isVerboseEnabled()) {
                    logger.verbose("OutEl is:--" + SCXmlUtil.getString(outEl));
                }
                return outEl;
            }

            // The DOM list is live. Walking it from the end keeps indices below i on unprocessed
            // tasks while each task is removed and copied into a group placed after them. The
            // reverse walk also reverses order: tasks A(L1), B(L2), C(L1) give group L1 holding C
            // then A, followed by group L2 holding B.
            NodeList putawayTasksNL = outEl.getElementsByTagName("putawayTask");
            Element locElem = null;
            for (int i = putawayTasksNL.getLength() - 1; i >= 0; i--) {
                Element currentTask = (Element) putawayTasksNL.item(i);
                // True only if every task is PICKED; true when there are no tasks.
                allPicked = allPicked && ("PICKED").equals(currentTask.getAttribute("status"));
                String grpByLocValue = currentTask.getAttribute(grpByLocAttr);

                // A task without the grouping attribute always gets a new group of its own with an
                // empty value, so such tasks are never merged.
                if (SCUtil.isVoid(grpByLocValue)) {
                    grpByLocValue = "";
                    locElem = SCXmlUtil.createChild(outEl, listTag);
                } else {
                    // Searches the whole document but reuses a group only if its parent is named
                    // putawayTaskList. A null result makes the caller create a new group.
                    locElem = findLocationElement(outEl, listTag, grpByLocAttr, grpByLocValue);
                    if (SCUtil.isVoid(locElem)) {
                        locElem = SCXmlUtil.createChild(outEl, listTag);
                    }
                }
                locElem.setAttribute(grpByLocAttr, grpByLocValue);

                if (logger.isVerboseEnabled()) {
                    logger.verbose("locElem===" + SCXmlUtil.getString(locElem));
                }
                SCXmlUtil.importElement(locElem, SCXmlUtil.getCopy(currentTask));
                SCXmlUtil.removeNode(currentTask);
            }
            SCXmlUtil.setAttribute(outEl, "AllPicked", allPicked);
        }

        if (logger.isVerboseEnabled()) {
            logger.verbose("=======final output========" + SCXmlUtil.getString(outEl));
        }
        return outEl;
    }

    // Finds the first listTag element under a putawayTaskList element whose attribute matches the given value
    private Element findLocationElement(Element outEl, String listTag, String attrName, String attrValue) {
        NodeList locations = outEl.getOwnerDocument().getElementsByTagName(listTag);
        for (int i = 0; i < locations.getLength(); i++) {
            Element location = (Element) locations.item(i);
            Node parent = location.getParentNode();
            if (parent != null && "putawayTaskList".equals(parent.getNodeName())
                    && attrValue.equals(location.getAttribute(attrName))) {
                return location;
            }
        }
        return null;
    }

    /**
     * Works depth-first. Each alternateTasks text found under any exceptions element is taken as a
     * task id, and void ids are skipped. Each fetched task is appended to the list at once, then
     * its own exceptions are followed, so alternates of an alternate land directly after it.
     */
    private void addAlternateTasksToOutput(Element putawayTaskList, Element putawayTask, SCUIContext uiContext) {

        NodeList ptExceptions = putawayTask.getElementsByTagName("exceptions");
        for (int i = 0; i < ptExceptions.getLength(); i++) {
            NodeList alternateTasks = ((Element) ptExceptions.item(i)).getElementsByTagName("alternateTasks");

            for (int j = 0; j < alternateTasks.getLength(); j++) {

                String altTaskId = alternateTasks.item(j).getTextContent();
                logger.debug("===========altTaskId=" + altTaskId);
                if (!SCUtil.isVoid(altTaskId)) {
                    // One request per id, to /putaway-tasks/<id>, using
                    // isf.putaway.getMatchingPutawayTask.
                    Element altTaskDetails = ISFSIMUtils.getEntityFromSim(uiContext, "/putaway-tasks/" + altTaskId,
                            "isf.putaway.getMatchingPutawayTask");
                    if (logger.isVerboseEnabled()) {
                        logger.verbose("===========altTaskDetails=" + SCXmlUtil.getString(altTaskDetails));
                    }
                    SCXmlUtil.importElement(putawayTaskList, SCXmlUtil.getCopy(altTaskDetails));
                    addAlternateTasksToOutput(putawayTaskList, altTaskDetails, uiContext);
                }
            }
        }
    }

    /**
     * Does one item-details lookup per task, keyed by productId and unitOfMeasure, and imports the
     * result into that task. OverallCreatedTS comes from the first task only. With no tasks,
     * OverallStatus and OverallAssignedToUserId are empty and OverallCreatedTS is not set.
     */
    private void stampItemAttributesAndDisplaySerials(Element outEl, SCUIContext uiContext) {
        NodeList putawayTasksNL = outEl.getElementsByTagName("putawayTask");
        String assignedTo = "";
        String currentAssignedTo = "";
        String status = "";
        String currentStatus = "";
        if (putawayTasksNL.getLength() > 0) {
            Element firstElement = (Element) putawayTasksNL.item(0);
            outEl.setAttribute("OverallCreatedTS", firstElement.getAttribute("createdTimestamp"));
            status = firstElement.getAttribute("status");
        }

        for (int i = 0; i < putawayTasksNL.getLength(); i++) {
            Element currentTask = (Element) putawayTasksNL.item(i);

            Element itemDetails = ISFItemUtils.getItemDetails(currentTask.getAttribute("productId"),
                    currentTask.getAttribute("unitOfMeasure"), uiContext);

            SCXmlUtil.importElement(currentTask, itemDetails);
            // in case of tasks, the displaySerial at the root item level will not have been constructed yet-we do this
            // explicitly
            ISFSIMUtils.stampDisplaySerial(currentTask, null);

            // The first non-void assignee is kept, and a different one switches the value to
            // MULTIPLE, which then sticks. Example: [u1, void, u1] gives u1 and [u1, u2, u1] gives
            // MULTIPLE.
            currentAssignedTo = currentTask.getAttribute("assignedToUserId");
            if (!assignedTo.equals("MULTIPLE") && !SCUtil.isVoid(currentAssignedTo)) {
                if (!assignedTo.equals(currentAssignedTo)) {
                    if (SCUtil.isVoid(assignedTo)) {
                        assignedTo = currentAssignedTo;
                    } else {
                        assignedTo = "MULTIPLE";
                    }
                }
            }

            // Starting from the first task's status, a CANCELLED running value takes the next
            // task's status. Cancelled tasks never change the value, and any mismatch among the
            // rest gives IN_PROGRESS. Example: [CANCELLED, PICKED, PICKED] gives PICKED, [PICKED,
            // CANCELLED, COMPLETED] gives IN_PROGRESS, and all CANCELLED gives CANCELLED.
            currentStatus = currentTask.getAttribute("status");

            if ("CANCELLED".equals(status)) {
                status = currentStatus; // current status represents the status of next task
            }

            if (!"CANCELLED".equals(currentStatus)) {
                if (!"IN_PROGRESS".equals(status)) {
                    if (!status.equals(currentStatus)) {
                        status = "IN_PROGRESS";
                    }
                }
            }
        }
        outEl.setAttribute("OverallStatus", status);
        outEl.setAttribute("OverallAssignedToUserId", assignedTo);
    }
}
