/*
 * Adds line totals to each order in a paginated order list, taking them from SIM pick requests for
 * draft transfer orders. The input pass saves the Order's ReceivingNode in the UI context, and the
 * output pass uses it only when the list has no orders, to show that node's name. For a draft
 * order, the two public helpers query SIM in sequence: first the pick requests for the order
 * number, then the first pick request's details, whose requested products are counted. Non-draft
 * orders get totals computed from their own order lines.
 */
package com.ibm.isf.transferOrder;

import com.ibm.isf.common.mashups.ISFBasePaginatedMashup;
import com.ibm.isf.core.utils.ISFDataProviderUtils;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>
 * This class extends ISFBasePaginatedMashup. The input of the mashup is
 * modified before the mashup is invoked.
 * </p>
 *
 */
public class ISFGetPaginatedOrderList extends ISFBasePaginatedMashup {

	@Override
	public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		// Reads API/Input/Order from the paginated wrapper. Saving ReceivingNode here is what lets
		// massageOutput name the node when no orders come back.
		Element input = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(eInput, "API"), "Input");
		Element order = SCXmlUtil.getChildElement(input, "Order");
		String receivingNode = SCXmlUtil.getAttribute(order, "ReceivingNode");
		if (!SCUtil.isVoid(receivingNode)) {
			ISFMashupUtils.addAttributeToUIContext(uiContext, "ReceivingNode", this,
					receivingNode);
		}
		return eInput;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element orderListElem = SCXmlUtil
				.getChildElement(SCXmlUtil.getChildElement(outEl, "Output"), "OrderList");

		// With orders, each Order's OrderLines gets TotalNumberOfRecords and
		// TotalRequestedQuantity. Otherwise the list only gets ReceivingNodeName.
		if (SCXmlUtil.getIntAttribute(orderListElem, "TotalOrderList") > 0) {
			ArrayList<Element> orderList = SCXmlUtil.getChildren(orderListElem, "Order");
			if (!SCUIUtils.isVoid(orderList) && orderList.size() > 0) {
				Iterator<Element> orderListItr = orderList.iterator();
				while (orderListItr.hasNext()) {
					Element eOrder = orderListItr.next();
					String draftOrderFlag = SCXmlUtil.getAttribute(eOrder, "DraftOrderFlag");

					if (SCUIUtils.equals(draftOrderFlag, "Y")) {
						Element pickRequests = getPickRequestListForTransferOrder(eOrder, uiContext);
						NodeList pickRequestList = pickRequests.getElementsByTagName("PickRequest");
						// The quantity comes from the first PickRequest that is a direct child of
						// the result. The count below uses getElementsByTagName, which searches
						// all descendants.
						String totalRequestedQuantity = SCXmlUtil
								.getAttribute(SCXmlUtil.getChildElement(pickRequests, "PickRequest"), "totalRequestedQuantity");
						// Only the first pick request's products are counted. With no pick
						// request, the draft order's OrderLines is left as returned.
						if (pickRequestList.getLength() > 0) {
							Element pickRequestElem = (Element) pickRequestList.item(0);
							Element pickRequestDetails = getPickRequestDetails(pickRequestElem, uiContext);
							NodeList requestedProducts = pickRequestDetails
									.getElementsByTagName("requestedProducts");
							int totalOrderLines = requestedProducts.getLength();
							Element eOrderLines = SCXmlUtil.getChildElement(eOrder, "OrderLines");
							SCXmlUtil.setAttribute(eOrderLines, "TotalNumberOfRecords",
									totalOrderLines);
							SCXmlUtil.setAttribute(eOrderLines, "TotalRequestedQuantity",
									totalRequestedQuantity);
						}

					} else {
						Element eOrderLines = SCXmlUtil.getChildElement(eOrder, "OrderLines");
						ArrayList<Element> orderLine = SCXmlUtil.getChildren(eOrderLines, "OrderLine");
						// Sums OrderedQty over the lines; for example, 2 and 3.5 give 5.5. With no
						// lines the total stays 0.
						double totalRequestedQuantity = 0;
						if (!SCUIUtils.isVoid(orderLine) && orderLine.size() > 0) {
							Iterator<Element> orderLinesItr = orderLine.iterator();
							while (orderLinesItr.hasNext()) {
								Element eOrderLine = orderLinesItr.next();
								totalRequestedQuantity += SCXmlUtil.getDoubleAttribute(eOrderLine, "OrderedQty");
							}
						}
						// Read before the element is dropped, because the replacement is a new
						// OrderLines that keeps only the two totals and none of the OrderLine
						// children.
						String totalNumberOfRecords = eOrderLines.getAttribute("TotalNumberOfRecords");
						eOrder.removeChild(SCXmlUtil.getChildElement(eOrder, "OrderLines"));
						eOrderLines = SCXmlUtil.createChild(eOrder, "OrderLines");
						SCXmlUtil.setAttribute(eOrderLines, "TotalRequestedQuantity",
								totalRequestedQuantity);
						SCXmlUtil.setAttribute(eOrderLines, "TotalNumberOfRecords",
								totalNumberOfRecords);
					}
				}
			}
		} else {
			// Uses the ReceivingNode saved by massageInput. The ship node's Description becomes
			// ReceivingNodeName, and nothing is set when no node was saved or no ship node is
			// found.
			String receivingNode = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext,
					"ReceivingNode", this, true);
			if (!SCUIUtils.isVoid(receivingNode)) {
				Element shipNodeElem = ISFDataProviderUtils.getShipNodeDescriptionAndType(uiContext, receivingNode);
				if (!SCUtil.isVoid(shipNodeElem))
					orderListElem.setAttribute("ReceivingNodeName",
							shipNodeElem.getAttribute("Description"));
			}
		}
		return outEl;
	}

	/**
	 * This method gets pick request list for the transfer order using
	 * orderNumber and delivery method - SHIP
	 */
	public Element getPickRequestListForTransferOrder(Element eOrder, SCUIContext uiContext) {
		// For example, OrderNo TO1 gives stores/{current ship
		// node}/pick-requests?orderNo=TO1&deliveryMethod=SHIP&fields=requestedProducts, sent as a
		// GET in a RESTData element.
		String urlQueryParam = "orderNo=" + eOrder.getAttribute("OrderNo");
		urlQueryParam = urlQueryParam + "&deliveryMethod=SHIP&fields=requestedProducts";
		String relativeUrl = "pick-requests?" + urlQueryParam;
		Element entityReqInElem = SCXmlUtil.createDocument("RESTData").getDocumentElement();
		SCXmlUtil.setAttribute(entityReqInElem, "HTTPMethod", "GET");
		ISFSIMUtils.setEndPointConfig(entityReqInElem);
		String restUrl = "stores/" + ISFMashupUtils.getCurrentShipNode(uiContext) + "/" + relativeUrl;
		SCXmlUtil.setAttribute(entityReqInElem, "RestURL", restUrl);
		return (Element) SCUIMashupHelper.invokeMashup("isf.transferOrder.getPickRequestsForOrder",
				entityReqInElem, uiContext);
	}

	/**
	 * This methods gets pick request details with the requested products of a
	 * pick request
	 */
	public Element getPickRequestDetails(Element pickRequestElem, SCUIContext uiContext) {
		// Same RESTData GET pattern and same mashup as getPickRequestListForTransferOrder, but
		// addressed to the single pick request named by pickRequestId.
		String urlQueryParam = "fields=requestedProducts";
		String relativeUrl = "pick-requests/" + SCXmlUtil.getAttribute(pickRequestElem, "pickRequestId")
				+ "?" + urlQueryParam;
		Element entityReqInElem = SCXmlUtil.createDocument("RESTData").getDocumentElement();
		SCXmlUtil.setAttribute(entityReqInElem, "HTTPMethod", "GET");
		ISFSIMUtils.setEndPointConfig(entityReqInElem);
		String restUrl = "stores/" + ISFMashupUtils.getCurrentShipNode(uiContext) + "/" + relativeUrl;
		SCXmlUtil.setAttribute(entityReqInElem, "RestURL", restUrl);
		return (Element) SCUIMashupHelper.invokeMashup("isf.transferOrder.getPickRequestsForOrder",
				entityReqInElem, uiContext);
	}

}
