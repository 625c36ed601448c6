/*
 * Mashup around a REST read of pick requests that creates a shipment from the completed picking.
 * Input goes through the base class and then ISFSIMUtils.setEndPointConfig. On output every
 * pickRequest must be COMPLETED and have an OrderHeaderKey under references, or the output is
 * returned unchanged. For each request it fetches the order details, takes ReceivingNode from
 * them, and maps PrimeLineNo to OrderLineKey with getOrderLineMap. It then merges tasks into
 * ShipmentLines by prime line number and calls createShipment. Last, it changes the new shipment's
 * status the same way the change-shipment flow does.
 */
package com.ibm.isf.backroompick.updateShipment;

import com.ibm.isf.common.mashups.ISFRestBaseMashup;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetPickReqToCreateShipment extends ISFRestBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory.instance(ISFGetPickReqToCreateShipment.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if (logger.isVerboseEnabled()) {
			logger.verbose(
					"=======Inside ISFGetPickReqToCreateShipment massageInput==" + SCXmlUtil.getString(inputEl));
		}
		// The base class runs first, and setEndPointConfig is applied to the element it returned.
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		ISFSIMUtils.setEndPointConfig(inputEl);
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		if (logger.isVerboseEnabled()) {
			logger.verbose("=======original output========" + SCXmlUtil.getString(outEl));
		}
		NodeList pickRequestsNL = outEl.getElementsByTagName("pickRequest");
		String deliveryMethod = "";
		Element createShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		Element shpLines = SCXmlUtil.createChild(createShipmentInput, "ShipmentLines");
		HashMap<String, Element> shpLineMap = new HashMap<>();
		// Rebuilt for each pick request from that request's order details, so each task is
		// resolved against its own request's order.
		HashMap<String, String> orderLineMap = null;
		String ohKey = null;
		for (int i = 0; i < pickRequestsNL.getLength(); i++) {
			Element pickReq = (Element) pickRequestsNL.item(i);
			// Consolidation is done only when all the pick requests are completed.
			if (!"COMPLETED".equals(pickReq.getAttribute("status"))) {
				// An early return here drops everything gathered so far, and no shipment is
				// created.
				return outEl;
			}
			Element references = SCXmlUtil.getChildElement(pickReq, "references");
			// Without references or an OrderHeaderKey the loop stops and returns the output
			// unchanged.
			if (!(SCUtil.isVoid(references) || SCUtil.isVoid(references.getAttribute("OrderHeaderKey")))) {
				ohKey = references.getAttribute("OrderHeaderKey");
				// OrderNo and ReceivingNode are overwritten per request, so the last request's
				// order supplies them.
				createShipmentInput.setAttribute("OrderNo", pickReq.getAttribute("orderNo"));
				Element getOrderDetailsInput = SCXmlUtil.createDocument("Order").getDocumentElement();
				getOrderDetailsInput.setAttribute("OrderHeaderKey", ohKey);
				// The order-details mashup is called once per pick request, even when several
				// requests share an order.
				Element getOrderDetailsOutput = (Element) SCUIMashupHelper.invokeMashup(
						"isf.backroompick.update-shipment.getTransferOrderDetails", getOrderDetailsInput, uiContext);
				createShipmentInput.setAttribute("ReceivingNode",
						getOrderDetailsOutput.getAttribute("ReceivingNode"));
				orderLineMap = getOrderLineMap(getOrderDetailsOutput);
			} else {
				return outEl; // There should be order header key
			}

			deliveryMethod = pickReq.getAttribute("deliveryMethod");
			NodeList pickTasksNL = pickReq.getElementsByTagName("pickTasks");
			for (int j = 0; j < pickTasksNL.getLength(); j++) {
				Element pickTask = (Element) pickTasksNL.item(j);
				// Here requestProductReferenceId is read as the order's PrimeLineNo and turned
				// into an OrderLineKey through orderLineMap.
				String primeLineNo = pickTask.getAttribute("requestProductReferenceId");
				double pickedQty = SCXmlUtil.getDoubleAttribute(pickTask, "completedQuantity");
				double shortedQty = SCXmlUtil.getDoubleAttribute(pickTask, "shortageQuantity");
				NodeList completedSerialsNL = pickTask.getElementsByTagName("completedSerials");
				if (!SCUtil.isVoid(primeLineNo)) {
					Element shpLine = shpLineMap.get(primeLineNo);
					if (SCUtil.isVoid(shpLine)) {
						shpLine = SCXmlUtil.createChild(shpLines, "ShipmentLine");
						shpLine.setAttribute("OrderLineKey", orderLineMap.get(primeLineNo));
						SCXmlUtil.setAttribute(shpLine, "BackroomPickedQuantity", pickedQty);
						SCXmlUtil.setAttribute(shpLine, "ShortageQty", shortedQty);
						SCXmlUtil.setAttribute(shpLine, "Quantity", pickedQty);
						// OrderHeaderKey is set only when the line is first created, from the
						// request being processed then.
						SCXmlUtil.setAttribute(shpLine, "OrderHeaderKey", ohKey);
					} else {
						double alreadyPickedQty = SCXmlUtil.getDoubleAttribute(shpLine, "BackroomPickedQuantity");
						double alreadyShortedQty = SCXmlUtil.getDoubleAttribute(shpLine, "ShortageQty");
						SCXmlUtil.setAttribute(shpLine, "BackroomPickedQuantity", pickedQty + alreadyPickedQty);
						SCXmlUtil.setAttribute(shpLine, "ShortageQty", shortedQty + alreadyShortedQty);
						SCXmlUtil.setAttribute(shpLine, "Quantity", pickedQty + alreadyPickedQty);

					}
					if (completedSerialsNL.getLength() > 0) {
						Element shpSerialList = SCXmlUtil.getChildElement(shpLine, "ShipmentTagSerials", true);
						for (int k = 0; k < completedSerialsNL.getLength(); k++) {
							// Each completed serial becomes a ShipmentTagSerial with Quantity 1,
							// under the line's ShipmentTagSerials.
							Element shpTagSerial = SCXmlUtil.createChild(shpSerialList, "ShipmentTagSerial");
							shpTagSerial.setAttribute("Quantity", "1");
							shpTagSerial.setAttribute("SerialNo", completedSerialsNL.item(k).getTextContent());
						}
					}
					shpLineMap.put(primeLineNo, shpLine);
				}
			}
		}
		// createShipment runs only if at least one task had a prime line number.
		if (shpLineMap.size() > 0) {
			if (logger.isVerboseEnabled()) {
				logger.verbose("createShipmentInput--" + SCXmlUtil.getString(createShipmentInput));
			}
			Element createShipmentOutput = (Element) SCUIMashupHelper
					.invokeMashup("isf.backroompick.update-shipment.createShipment", createShipmentInput, uiContext);
			if (logger.isVerboseEnabled()) {
				logger.verbose("createShipmentOutput--" + SCXmlUtil.getString(createShipmentOutput));
			}
			String documentType = createShipmentOutput.getAttribute("DocumentType");
			Element changeShpStatusInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
			// The ShipmentKey must come from the create output, because the create input had none.
			changeShpStatusInput.setAttribute("ShipmentKey", createShipmentOutput.getAttribute("ShipmentKey"));
			if (logger.isVerboseEnabled()) {
				logger.verbose("changeShpStatusInput--" + SCXmlUtil.getString(changeShpStatusInput));
			}
			// SHIP with DocumentType 0006 uses the ForTO packing mashup, and other SHIP uses plain
			// packing. PICK goes to customer pickup, and other methods change no status.
			if ("SHIP".equals(deliveryMethod)) {
				if ("0006".equals(documentType)) {
					SCUIMashupHelper.invokeMashup("isf.backroompick.pick-order.changeShipmentStatusToReadyForPackingForTO", changeShpStatusInput, uiContext);
				} else {
					SCUIMashupHelper.invokeMashup("isf.backroompick.pick-order.changeShipmentStatusToReadyForPacking", changeShpStatusInput, uiContext);
				}
			} else if ("PICK".equals(deliveryMethod)) {
				SCUIMashupHelper.invokeMashup("isf.backroompick.pick-order.changeShipmentStatusToReadyForCustomerPickup", changeShpStatusInput, uiContext);
			}
		}
		if (logger.isVerboseEnabled()) {
			logger.verbose("outEl is:-" + SCXmlUtil.getString(outEl));
		}
		return outEl;
	}

	private HashMap<String, String> getOrderLineMap(Element getOrderDetailsOutput) {
		HashMap<String, String> orderLineMap = new HashMap<>();
		NodeList orderLineNL = getOrderDetailsOutput.getElementsByTagName("OrderLine");
		for (int i = 0; i < orderLineNL.getLength(); i++) {
			Element orderLine = (Element) orderLineNL.item(i);
			orderLineMap.put(orderLine.getAttribute("PrimeLineNo"), orderLine.getAttribute("OrderLineKey"));
		}
		return orderLineMap;
	}

}
