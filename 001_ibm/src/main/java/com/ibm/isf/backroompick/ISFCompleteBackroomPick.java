/*
 * Mashup step that completes a backroom pick. massageInput saves a copy of the request and its
 * pickRequestId in the UI context, then strips fields before the call. massageOutput reads them
 * back, and when no lines remain to pick it marks the pick request completed in SIM. It then
 * either cancels a fully shorted shipment or, at the status checked there, advances the shipment
 * by delivery method. The outcome is reported in ShipmentValidationStatus as pickNotComplete,
 * shipmentCancelled or pickComplete.
 */
package com.ibm.isf.backroompick;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.ibm.isf.outboundShipment.common.ISFShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class ISFCompleteBackroomPick extends ISFBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData cd, SCUIContext uiCtx) {

		Element eInput = super.massageInput(inputEl, cd, uiCtx);
		// Capture mashup input in UI context
		ISFMashupUtils.addAttributeToUIContext(uiCtx, "MashupInput", this,
				eInput.cloneNode(true));

		inputEl.removeAttribute("ShipmentDeliveryMethod");
		ISFMashupUtils.addAttributeToUIContext(uiCtx, "pickRequestId", this,
				eInput.getAttribute("pickRequestId"));
		eInput.removeAttribute("pickRequestId");

		return eInput;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData cd, SCUIContext uiCtx) {
		Element eOutput = super.massageOutput(outEl, cd, uiCtx);
		Element eMashupInput = (Element) ISFMashupUtils.getAttributeFromUIContext(uiCtx,
				"MashupInput", this, true);

		String shipmentValidationStatus = "pickNotComplete";
		int numberOfShipmentLinesToBePicked = 0;
		// A missing or non-numeric TotalNumberOfRecords leaves the count at 0, which takes the
		// completion path below.
		try {
			numberOfShipmentLinesToBePicked = Integer
					.parseInt(outEl.getAttribute("TotalNumberOfRecords"));
		} catch (NumberFormatException nfe) {
			// Do nothing
		}
		if (numberOfShipmentLinesToBePicked == 0) {
			updatePickRequestStatusInSim(uiCtx);
			String shipmentKey = eMashupInput.getAttribute("ShipmentKey");
			if (ISFShipmentUtils.isAllShipmentLinesShorted(shipmentKey, uiCtx)) {
				ISFShipmentUtils.cancelShipment(shipmentKey, uiCtx);
				shipmentValidationStatus = "shipmentCancelled";
			} else {
				/******** In order to verify the shipment status, we need to invoke the "Get Shipment details" mashup ********/
				Element eShipmentInput = SCXmlUtil.createDocument("Shipment")
						.getDocumentElement();
				eShipmentInput.setAttribute("ShipmentKey",shipmentKey);
				Element eShipmentDetails = (Element) SCUIMashupHelper
						.invokeMashup("isf.backroompick.pick-order.getShipmentDetailsByShipmentKey",
								eShipmentInput, uiCtx);
				String status = eShipmentDetails.getAttribute("Status");
				// The shipment is moved on only when this status is found. Once not all lines are
				// shorted, pickComplete is reported either way.
				if(!SCUIUtils.isVoid(status) && status.contains("1100.70.06.20")) {
					/******** Move the shipment to the next status based on the delivery method ********/
					
					String mashupName = "";
					String shipmentDeliveryMethod = eMashupInput.getAttribute("ShipmentDeliveryMethod");
					String documentType = eShipmentDetails.getAttribute("DocumentType");
					if (SCUIUtils.equals("PICK",
							shipmentDeliveryMethod))
						mashupName = "isf.backroompick.pick-order.changeShipmentStatusToReadyForCustomerPickup";
					else if (SCUIUtils.equals("SHP",
							shipmentDeliveryMethod)) {
						mashupName = "isf.backroompick.pick-order.changeShipmentStatusToReadyForPacking";
								// Based on the document type, change the transaction id
						if (SCUIUtils.equals("0006",
								documentType))
							eShipmentInput.setAttribute("TransactionId",
									"YCD_BACKROOM_PICK.0006");
					}
					// Any delivery method other than PICK or SHP leaves the name empty, so no
					// status change is made.
					if (!SCUIUtils.isVoid(mashupName)) {
						// Reuses eShipmentInput, so the call carries the ShipmentKey and, for
						// document type "0006", the extra TransactionId.
						Element eUpdatedShipment = (Element) SCUIMashupHelper.invokeMashup(mashupName,
								eShipmentInput, uiCtx);
						SCXmlUtil.importElement(eOutput, eUpdatedShipment);
					}
				}
				shipmentValidationStatus = "pickComplete";

			}

		}

		eOutput.setAttribute("ShipmentValidationStatus", shipmentValidationStatus);
		return eOutput;
	}

	/**
	 * Reads the pickRequestId stored by massageInput and sends status COMPLETED for it to SIM.
	 */
	private void updatePickRequestStatusInSim(SCUIContext uiCtx) {
		String pickRequestId = (String) ISFMashupUtils.getAttributeFromUIContext(uiCtx,
				"pickRequestId", this, true);
		Element inputElem = SCXmlUtil.createDocument("Input").getDocumentElement();
		SCXmlUtil.setAttribute(inputElem, "status", "COMPLETED");
		ISFSIMUtils.updatePickRequestInSim(uiCtx, pickRequestId, inputElem);
	}

}
