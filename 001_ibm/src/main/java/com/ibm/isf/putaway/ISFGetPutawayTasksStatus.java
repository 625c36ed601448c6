/*
 * Builds a GET request for the current store's putaway tasks and reduces the reply to one summary
 * status. massageOutput wraps a lone task in a list and scans every task's status. It then returns
 * a new putawayTasks element carrying only MinStatus, so the tasks themselves are not passed on.
 */
package com.ibm.isf.putaway;

import com.ibm.isf.common.mashups.ISFRestBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetPutawayTasksStatus extends ISFRestBaseMashup  {

	private static YFCLogCategory logger = YFCLogCategory.instance(ISFGetPutawayTasksStatus.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Each REST attribute is filled only when void. Example: ship node S1 and QueryParams
		// status=PICKED give stores/S1/putaway-tasks?status=PICKED.
		if (SCUIUtils.isVoid(inputEl))
			inputEl = SCXmlUtil.createDocument("RESTData").getDocumentElement();
		if (SCUIUtils.isVoid(SCXmlUtil.getAttribute(inputEl, "HTTPMethod")))
			SCXmlUtil.setAttribute(inputEl, "HTTPMethod", "GET");
		if (SCUIUtils.isVoid(SCXmlUtil.getAttribute(inputEl, "RestEndPointConfigProperty")))
			ISFSIMUtils.setEndPointConfig(inputEl);

		// RestURL: stores/<shipNode>/putaway-tasks[?<QueryParams>]
		if(SCUIUtils.isVoid(SCXmlUtil.getAttribute(inputEl, "RestURL"))){
			String restUrl = "stores/" + ISFMashupUtils.getCurrentShipNode(uiContext) + "/"
					+ "putaway-tasks";

			if(!SCUIUtils.isVoid(SCXmlUtil.getAttribute(inputEl, "QueryParams"))){
				restUrl = restUrl + "?" + SCXmlUtil.getAttribute(inputEl, "QueryParams");
			}

			SCXmlUtil.setAttribute(inputEl, "RestURL", restUrl);
		}

		if (logger.isVerboseEnabled())
			logger.verbose("restUrl is : " + SCXmlUtil.getAttribute(inputEl, "RestURL"));

		if (logger.isVerboseEnabled())
			logger.verbose("=======Inside ISFGetPutawayTasksStatus massageInput==" + SCXmlUtil.getString(inputEl));
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);

		if (logger.isVerboseEnabled())
			logger.verbose("=======original output========" + SCXmlUtil.getString(outEl));

		// root was putawayTask. So create a outEl with putawayTaskList as root and add a copy of the putawayTask element as subelement.
		if (outEl.getNodeName().equals("putawayTask")) {
			Element output = SCXmlUtil.createDocument("putawayTaskList").getDocumentElement();
			SCXmlUtil.importElement(output, SCXmlUtil.getCopy(outEl));
			outEl = output;
		}

		NodeList putawayTasksNL = outEl.getElementsByTagName("putawayTask");

		// Any IN_PROGRESS task, or a mix of PICKED and NOT_STARTED, ends the scan with
		// IN_PROGRESS. CANCELLED stays only while nothing else appears, and COMPLETED yields to
		// PICKED or NOT_STARTED. Example: [COMPLETED, PICKED, COMPLETED] gives PICKED,
		// [NOT_STARTED, COMPLETED, PICKED] gives IN_PROGRESS, and no tasks give an empty
		// MinStatus.
		String minStatus = "";
		String currentStatus = "";
		for (int i = 0; i < putawayTasksNL.getLength(); i++) {
			Element currentTask = (Element) putawayTasksNL.item(i);
			currentStatus = currentTask.getAttribute("status");

			if(currentStatus.equals("IN_PROGRESS")){
				minStatus = currentStatus;
				break;
			} else if(!currentStatus.equals(minStatus)){
				// An empty or CANCELLED running value takes whatever status comes next.
				// Combinations not named below, such as COMPLETED after PICKED, leave it
				// unchanged.
				if(SCUtil.isVoid(minStatus) || "CANCELLED".equals(minStatus)){
					minStatus = currentStatus;
				}else if("CANCELLED".equals(currentStatus)) {
					// do nothing as current saved status represents the other statuses
				} else if ("PICKED".equals(currentStatus)) {
					if("NOT_STARTED".equals(minStatus)) {
						minStatus = "IN_PROGRESS";
						break;
					}else if("COMPLETED".equals(minStatus)){
						minStatus = "PICKED";
					}
				} else if("NOT_STARTED".equals(currentStatus)){
					if("PICKED".equals(minStatus)){
						minStatus = "IN_PROGRESS";
						break;
					}else if("COMPLETED".equals(minStatus)){
						minStatus = "NOT_STARTED";
					}
				}
			}
		}
		// A fresh document is returned instead of outEl, so callers always get a putawayTasks root
		// whatever the reply's root was.
		Element output = SCXmlUtil.createDocument("putawayTasks").getDocumentElement();
		output.setAttribute("MinStatus", minStatus);

		if (logger.isVerboseEnabled())
			logger.verbose("=======final output========" + SCXmlUtil.getString(output));
		return output;
	}
}
