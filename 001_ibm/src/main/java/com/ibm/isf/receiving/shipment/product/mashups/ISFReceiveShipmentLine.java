/*
 * Prepares the input and reshapes the output of a shipment-line receiving mashup whose output is
 * logged as coming from receiveOrder. massageInput saves ShipmentKey, DocumentType, IsOverage and
 * the nested ShipmentLineKey into the UI context under this mashup instance, and massageOutput
 * reads them back, so input massaging must run first on the same context. After the call the
 * output root gets the shipment status. For an overage receipt, the output's receipt lines are
 * replaced by the lines that a second mashup returns for the same item, unit and receipt.
 */
package com.ibm.isf.receiving.shipment.product.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.receiving.shipment.utils.ISFReceivingUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFReceiveShipmentLine extends ISFBaseMashup {
	
	private static YFCLogCategory cat = YFCLogCategory
			.instance(ISFReceiveShipmentLine.class.getName());
	
	@Override
	public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		// A void base result returns null at once, so nothing is stored in the UI context for
		// massageOutput to find.
		if (SCUtil.isVoid(eInput)) {
			return null;
		}
		// Each value is kept in the UI context keyed to this mashup instance because massageOutput
		// reads it back after the call.
		ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this, SCXmlUtil.getAttribute(eInput, "ShipmentKey"));
		ISFMashupUtils.addAttributeToUIContext(uiContext, "DocumentType", this, SCXmlUtil.getAttribute(eInput, "DocumentType"));
		ISFMashupUtils.addAttributeToUIContext(uiContext, "IsOverage", this, SCXmlUtil.getAttribute(eInput, "IsOverage"));
		Element eShipmentLine = SCXmlUtil.getChildElement(eInput,
				"ShipmentLine");
		// The ShipmentLine child is only used to remember its ShipmentLineKey, and it is detached
		// so it is not part of the request.
		if (!SCUIUtils.isVoid(eShipmentLine)) {
			ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentLineKey", this, SCXmlUtil.getAttribute(eShipmentLine, "ShipmentLineKey"));
			SCXmlUtil.removeNode(eShipmentLine);
		}

		return eInput;
	}
	
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		// A void output is logged and null is returned, which skips both the status stamp and the
		// overage handling.
		if (SCUIUtils.isVoid(eOutput)) {
			cat.error("receiveOrder API returned NULL");
			return null;
		}

		// Add Shipment Status to receiveOrder Output
		String shipmentKey = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentKey", this, false);
		// The key saved by massageInput decides which shipment's status is stamped on the output.
		ISFReceivingUtils.stampShipmentStatusOnElement(eOutput, shipmentKey,
				uiContext);

		/**
		 * Receiving Overage receiptLines.
		 * 
		 * 1. Get receipt line of Overage item from receiveOrder's output. 2.
		 * Get receipt lines for Overage item by getReceiptLineListByItemID
		 * mashup 3. Drop the ReceiptLines element of receiveOrder's output
		 * 4. Merge the fetched receipt lines
		 * (ISFReceivingUtils.mergeReceiptLines) and import them into the
		 * output.
		 **/
		boolean isOverage = new Boolean((String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "IsOverage", this, false));
		// new Boolean(String) is true only for the text "true" in any letter case, so "Y" or a
		// missing IsOverage leaves the output as returned apart from the status.
		if (isOverage) {
			NodeList receiptLines = eOutput
					.getElementsByTagName("ReceiptLine");
			if (receiptLines != null) {
				// Only the first ReceiptLine found at any depth supplies the item and unit; if it
				// is item A in EACH, the lookup asks for lines of item A in EACH on the output's
				// ReceiptHeaderKey.
				Element receiptLine = (Element) receiptLines.item(0);
				String itemId = SCXmlUtil.getAttribute(receiptLine, "ItemID");
				String uom = SCXmlUtil.getAttribute(receiptLine,
						"UnitOfMeasure");
				String receiptHeaderKey = SCXmlUtil.getAttribute(eOutput,
						"ReceiptHeaderKey");

				Element getReceiptLinesInput = SCXmlUtil.createDocument(
						"ReceiptLine").getDocumentElement();
				getReceiptLinesInput.setAttribute("ItemID", itemId);
				getReceiptLinesInput.setAttribute("UnitOfMeasure", uom);
				getReceiptLinesInput.setAttribute("ReceiptHeaderKey",
						receiptHeaderKey);

				Element getReceiptLinesOutput = (Element) SCUIMashupHelper
						.invokeMashup(
								"isf.receiving.getReceiptLineListByItemID",
								getReceiptLinesInput, uiContext);

				ArrayList<Element> receiveOrderReceiptLines = SCXmlUtil
						.getChildren(eOutput, "ReceiptLines");
				// Only the first ReceiptLines child is removed, and the fetched lines take its
				// place below.
				if (!SCUIUtils.isVoid(receiveOrderReceiptLines)) {
					eOutput.removeChild(receiveOrderReceiptLines.get(0));
				}

				String documentType = (String) ISFMashupUtils
						.getAttributeFromUIContext(uiContext, "DocumentType",
								this, false);
				// The return value is not used, so only the call's effect on the fetched element
				// can reach the output; the document type saved on input is passed along.
				ISFReceivingUtils.mergeReceiptLines(getReceiptLinesOutput,
						documentType, uiContext);

				if (getReceiptLinesOutput != null) {

					ArrayList<Element> receiptLineList = SCXmlUtil.getChildren(
							getReceiptLinesOutput, "ReceiptLine");
					if (!SCUIUtils.isVoid(receiptLineList)
							&& receiptLineList.size() > 0) {

						// Each fetched ReceiptLine is imported directly under the output root, not
						// under a new ReceiptLines wrapper.
						for (int i = 0; i < receiptLineList.size(); i++) {
							SCXmlUtil.importElement(eOutput,
									receiptLineList.get(i));
						}
					}
				}
			}
		}
		if (cat.isVerboseEnabled()) {
			cat.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));
		}

		return eOutput;
	}
}
