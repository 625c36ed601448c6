/*
 * Mashup around a REST read of pick requests that writes the completed picking back to an existing
 * shipment. Input goes through the base class and then ISFSIMUtils.setEndPointConfig. On output it
 * requires every pickRequest to have status COMPLETED. It merges their pick tasks into one
 * ShipmentLine per requestProductReferenceId, with summed quantities and the picked serials. It
 * calls the change-shipment mashup and then a status-change mashup chosen by delivery method and
 * document type. If any pickRequest is not completed, the output is returned with no mashup
 * called.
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

public class ISFGetPickReqForShipment extends ISFRestBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory.instance(ISFGetPickReqForShipment.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if (logger.isVerboseEnabled()) {
			logger.verbose("=======Inside ISFGetPickReqForShipment massageInput==" + SCXmlUtil.getString(inputEl));
		}
		// The base class runs first, and setEndPointConfig is applied to the element the base
		// returned.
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
		// deliveryMethod is overwritten for each pick request, so the last request's value picks
		// the status change.
		String deliveryMethod = "";
		Element changeShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		Element shpLines = SCXmlUtil.createChild(changeShipmentInput, "ShipmentLines");
		// Keyed by ShipmentLineKey, so tasks for the same line from any pick request add into one
		// ShipmentLine element.
		HashMap<String, Element> shpLineMap = new HashMap<>();
		for (int i = 0; i < pickRequestsNL.getLength(); i++) {
			Element pickReq = (Element) pickRequestsNL.item(i);
			// Consolidation is done only when all the pick requests are completed.
			if (!"COMPLETED".equals(pickReq.getAttribute("status"))) {
				// This return also drops everything gathered from earlier completed requests.
				return outEl;
			}
			Element references = SCXmlUtil.getChildElement(pickReq, "references");
			// Each request that carries a shipmentKey overwrites the previous one, so the last one
			// wins.
			if (!SCUtil.isVoid(references) && !SCUtil.isVoid(references.getAttribute("shipmentKey"))) {
				changeShipmentInput.setAttribute("ShipmentKey", references.getAttribute("shipmentKey"));
			}
			deliveryMethod = pickReq.getAttribute("deliveryMethod");
			NodeList pickTasksNL = pickReq.getElementsByTagName("pickTasks");
			for (int j = 0; j < pickTasksNL.getLength(); j++) {
				Element pickTask = (Element) pickTasksNL.item(j);
				String shpLinekey = pickTask.getAttribute("requestProductReferenceId");
				double pickedQty = SCXmlUtil.getDoubleAttribute(pickTask, "completedQuantity");
				double shortedQty = SCXmlUtil.getDoubleAttribute(pickTask, "shortageQuantity");
				NodeList completedSerialsNL = pickTask.getElementsByTagName("completedSerials");
				// Tasks without requestProductReferenceId are skipped, serials included.
				if (!SCUtil.isVoid(shpLinekey)) {
					Element shpLine = shpLineMap.get(shpLinekey);
					if (SCUtil.isVoid(shpLine)) {
						shpLine = SCXmlUtil.createChild(shpLines, "ShipmentLine");
						shpLine.setAttribute("ShipmentLineKey", shpLinekey);
						SCXmlUtil.setAttribute(shpLine, "BackroomPickedQuantity", pickedQty);
						SCXmlUtil.setAttribute(shpLine, "ShortageQty", shortedQty);
						SCXmlUtil.setAttribute(shpLine, "Quantity", pickedQty);
					} else {
						// Example: two tasks for line L1 with completedQuantity 2 and 3 and
						// shortageQuantity 0 and 1 end with BackroomPickedQuantity 5, Quantity 5
						// and ShortageQty 1.
						double alreadyPickedQty = SCXmlUtil.getDoubleAttribute(shpLine, "BackroomPickedQuantity");
						double alreadyShortedQty = SCXmlUtil.getDoubleAttribute(shpLine, "ShortageQty");
						SCXmlUtil.setAttribute(shpLine, "BackroomPickedQuantity", pickedQty + alreadyPickedQty);
						SCXmlUtil.setAttribute(shpLine, "ShortageQty", shortedQty + alreadyShortedQty);
						SCXmlUtil.setAttribute(shpLine, "Quantity", pickedQty + alreadyPickedQty);

					}
					if (completedSerialsNL.getLength() > 0) {
						Element shpSerialList = SCXmlUtil.getChildElement(shpLine, "ShipmentTagSerials", true);
						// Each completedSerials text becomes its own ShipmentTagSerial with
						// Quantity 1, under the line's ShipmentTagSerials.
						for (int k = 0; k < completedSerialsNL.getLength(); k++) {
							Element shpTagSerial = SCXmlUtil.createChild(shpSerialList, "ShipmentTagSerial");
							shpTagSerial.setAttribute("Quantity", "1");
							shpTagSerial.setAttribute("SerialNo", completedSerialsNL.item(k).getTextContent());
						}
					}
					shpLineMap.put(shpLinekey, shpLine);
				}
			}
		}
		// The changeShipment and status calls run only if at least one task had a line key.
		if (shpLineMap.size() > 0) {
			if (logger.isVerboseEnabled()) {
				logger.verbose("changeShipmentInput--" + SCXmlUtil.getString(changeShipmentInput));
			}
			Element changeShipmentOutput = (Element) SCUIMashupHelper.invokeMashup(
					"isf.backroompick.update-shipment.changeShipment", changeShipmentInput, uiContext);
			if (logger.isVerboseEnabled()) {
				logger.verbose("changeShipmentOutput--" + SCXmlUtil.getString(changeShipmentOutput));
			}
			// SHIP with DocumentType 0006 uses the ForTO packing mashup, and other SHIP uses the
			// plain packing mashup. PICK goes to customer pickup, and any other delivery method
			// changes no status.
			String documentType = changeShipmentOutput.getAttribute("DocumentType");
			Element changeShpStatusInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
			// The ShipmentKey comes from the input built here, not from the change output.
			changeShpStatusInput.setAttribute("ShipmentKey", changeShipmentInput.getAttribute("ShipmentKey"));
			if ("SHIP".equals(deliveryMethod)) {
				if("0006".equals(documentType)) {
					SCUIMashupHelper.invokeMashup("isf.backroompick.pick-order.changeShipmentStatusToReadyForPackingForTO", changeShpStatusInput, uiContext);
				} else {
					SCUIMashupHelper.invokeMashup("isf.backroompick.pick-order.changeShipmentStatusToReadyForPacking", changeShpStatusInput, uiContext);		
				}
			} 
			else if("PICK".equals(deliveryMethod)){
				SCUIMashupHelper.invokeMashup("isf.backroompick.pick-order.changeShipmentStatusToReadyForCustomerPickup", changeShpStatusInput, uiContext);
			}
		}
		if (logger.isVerboseEnabled()) {
			logger.verbose("outEl is:-" + SCXmlUtil.getString(outEl));
		}
		return outEl;
	}
}
