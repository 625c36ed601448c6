/*
 * Prepares the receive page where good and damaged quantities are entered for a shipment line.
 * massageInput saves ShipmentKey, DocumentType, IsOverage and the child ShipmentLine's
 * ShipmentLineKey in the UI context through ISFMashupUtils, then removes that child from the
 * input. massageOutput reads these back, so it needs massageInput to have run first in the same
 * context. It stamps shipment status on the result and, for an overage, replaces the receipt lines
 * with every receipt line of the same item on the same receipt, merged by document type.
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

/**
 * This class is responsible to prepare the receive layout to enter the quantity received for damage and good
 * for the line item
 * 
 *
 */
public class ISFReceiveDamagedShipmentLine extends ISFBaseMashup {

	private static YFCLogCategory cat = YFCLogCategory.instance(ISFReceiveDamagedShipmentLine.class.getName());

	/**
	 * This method will copy ShipmentKey, DocumentType, ShipmentLineKey and IsOverage to UIContext
	 */
	public Element massageInput(Element inEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		// Empty input yields null rather than the empty element.
		if (SCUtil.isVoid(eInput)) { //if no input is specified then return null
			return null;
		}
		ISFMashupUtils.addAttributeToUIContext(uiContext,
				"ShipmentKey", this, SCXmlUtil
				.getAttribute(eInput, "ShipmentKey"));
		ISFMashupUtils.addAttributeToUIContext(uiContext,
				"DocumentType", this, SCXmlUtil
				.getAttribute(eInput, "DocumentType"));
		// The ShipmentLine child is read for its key and then removed, so it is not passed on in
		// the mashup input.
		Element eShipmentLine = SCXmlUtil.getChildElement(eInput,
				"ShipmentLine");
		if (!SCUIUtils.isVoid(eShipmentLine)) {
			ISFMashupUtils.addAttributeToUIContext(uiContext,
					"ShipmentLineKey", this, SCXmlUtil
					.getAttribute(eShipmentLine, "ShipmentLineKey"));
			SCXmlUtil.removeNode(eShipmentLine) ;
		}
		ISFMashupUtils.addAttributeToUIContext(uiContext,
				"IsOverage", this, SCXmlUtil
				.getAttribute(eInput, "IsOverage"));
		
		String temp = (String)ISFMashupUtils.getAttributeFromUIContext(uiContext, "IsOverage", this, false);
		if (cat.isDebugEnabled()) {
			cat.debug("Mashup Input : " + SCXmlUtil.getString(eInput));
		}
		return eInput;
	}

	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		// This is the shipment key saved by massageInput.
		String shipmentKey = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentKey", this, false);

		// Stamping shipment status on the element being returned
		ISFReceivingUtils.stampShipmentStatusOnElement(eOutput, shipmentKey, uiContext);

		if (cat.isVerboseEnabled()) {
			cat.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));
		}
		// The flag is true only when the stored IsOverage value is "true" in any case; a missing
		// value gives false.
		boolean isOverage = new Boolean((String)ISFMashupUtils.getAttributeFromUIContext(uiContext, "IsOverage", this, false));
		if (isOverage) {
			//Update the Receive Page: Trying to get the Item details
			NodeList receiptLines = eOutput.getElementsByTagName("ReceiptLine");
			if (receiptLines != null) {
				// Only the first ReceiptLine's item, UOM and the output's ReceiptHeaderKey drive
				// the second query.
				Element receiptLine = (Element) receiptLines.item(0);
				String itemId = SCXmlUtil.getAttribute(receiptLine, "ItemID");
				String uom = SCXmlUtil.getAttribute(receiptLine, "UnitOfMeasure");
				String receiptHeaderKey = SCXmlUtil.getAttribute(eOutput, "ReceiptHeaderKey");

				Element getReceiptLinesInput = SCXmlUtil.createDocument("ReceiptLine").getDocumentElement();
				getReceiptLinesInput.setAttribute("ItemID", itemId);
				getReceiptLinesInput.setAttribute("UnitOfMeasure", uom);
				getReceiptLinesInput.setAttribute("ReceiptHeaderKey", receiptHeaderKey);
				// The query returns every receipt line for that item and unit of measure under the
				// receipt header.
				Element getReceiptLinesOutput = (Element)SCUIMashupHelper.invokeMashup("isf.receiving.getReceiptLineListByItemID", getReceiptLinesInput, uiContext);

				//Preserving Shipment Line and Shipment Details while overwriting the receipt lines
				ArrayList<Element> receiveOrderReceiptLines = SCXmlUtil.getChildren(eOutput, "ReceiptLines");
				if (!SCUIUtils.isVoid(receiveOrderReceiptLines)) {
					// Only the first ReceiptLines container is removed, so the returned lines take
					// its place.
					eOutput.removeChild(receiveOrderReceiptLines.get(0));
				}
				String documentType = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "DocumentType", this, false);
				// Merging uses the DocumentType saved in the context, which decides the default
				// disposition code used for good quantities.
				ISFReceivingUtils.mergeReceiptLines(getReceiptLinesOutput, documentType, uiContext);

				//Copy the individual receiptLine elements to the original page
				if (getReceiptLinesOutput != null) {
					ArrayList<Element> receiptLineList = SCXmlUtil.getChildren(getReceiptLinesOutput, "ReceiptLine");
					if (!SCUIUtils.isVoid(receiptLineList) && receiptLineList.size() > 0) {

						for (int i=0; i<receiptLineList.size(); i++ ) {
							// Each merged ReceiptLine is imported directly under the output root,
							// not inside a ReceiptLines container.
							SCXmlUtil.importElement(eOutput, receiptLineList.get(i));
						}
					}
				}
			}
		}

		return eOutput;
	}
}
