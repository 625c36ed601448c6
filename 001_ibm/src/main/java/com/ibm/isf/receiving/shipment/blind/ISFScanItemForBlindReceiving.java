/*
 * Handles one barcode scan during blind receiving of a shipment. The input step stores the
 * ShipmentContextualInfo element in the UI context so that the output step, which runs on the
 * barcode translation result, can read the order and shipment keys back. The output step first
 * checks that exactly one translation came back and stops early for serial-tracked items.
 * Otherwise it adds one unit to the order through getOrderLineList and changeOrder, confirms the
 * order if it is still a draft, and receives that one unit against the shipment. The receipt and
 * the modified order line, with display fields added, are appended to the translation output that
 * goes back to the screen.
 */
package com.ibm.isf.receiving.shipment.blind;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFItemUtils;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

public class ISFScanItemForBlindReceiving extends ISFBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory
			.instance(ISFScanItemForBlindReceiving.class.getName());

	@Override
	public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		// extend standard implementation
		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		// massageOutput reads this element back from the UI context under the same key; without it
		// that lookup finds nothing and the scan fails with ApiError_InvalidInput.
		Element shpCtxInfo = SCXmlUtil.getChildElement(eInput, "ShipmentContextualInfo");
		ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentContextualInfo", this, shpCtxInfo);
		if (logger.isVerboseEnabled())
			logger.verbose("Mashup input is: " + SCXmlUtil.getString(eInput));
		return eInput;
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// extend standard implementation
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		// An empty translation output is passed on as null, so none of the order or receipt
		// mashups run.
		if (SCUtil.isVoid(eOutput))
			return null;

		if (logger.isVerboseEnabled())
			logger.verbose("Output for translate bar code is: "
					+ SCXmlUtil.getString(eOutput));
		// This throws unless exactly one translation was found, so itemCtxInfo below always comes
		// from the single Translation element.
		Element translation = validateNumTranslations(outEl);
		Element itemCtxInfo = SCXmlUtil.getChildElement(translation, "ItemContextualInfo");
		
		// checking serial scan
		if ("Y".equals(itemCtxInfo.getAttribute("IsSerialTracked"))) {
			// Serial-tracked items return here with the translation output unchanged, before any
			// order change or receipt is made.
			logger.debug("Item is serialised. Need to scan serial to receive");
			return eOutput;
		}

		// Get shipment contextual info (order header key and shipment key)
		Element shpCtxInfo = (Element) ISFMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentContextualInfo", this, true);
		// Without the shipment context there is no order to change and no shipment to receive
		// against, so the scan fails here before any mashup is called.
		if (SCUtil.isVoid(shpCtxInfo)) ISFMashupUtils.throwError("ApiError_InvalidInput", "OrderHeaderKey and ShipmentKey are mandatory input");

		// Call changing the order
		Element updatedOrder = callChangeOrder(uiContext, itemCtxInfo, shpCtxInfo.getAttribute("OrderHeaderKey"));
		
		// Checking confirming the order
		if ("Y".equals(updatedOrder.getAttribute("DraftOrderFlag")))
			callConfirmDraftOrder(uiContext, shpCtxInfo.getAttribute("OrderHeaderKey"));

		// Call receive order
		Element receipt = callReceiveOrder(uiContext, itemCtxInfo, updatedOrder, shpCtxInfo);

		// Merge both receipt and order output and update output
		SCXmlUtil.importElement(eOutput, receipt);
		// The line comes from the changeOrder output's ModifiedOrderLines, the same line whose
		// OrderLineKey callReceiveOrder put on the receipt, so the screen shows the line that just
		// took the unit.
		Element orderLine = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(updatedOrder, "ModifiedOrderLines"), "OrderLine");
		addDisplayFieldsToOrderLine(uiContext, orderLine);
		if (logger.isVerboseEnabled())
			logger.verbose("orderline is:-" + SCXmlUtil.getString(orderLine));
		
		// Both the receipt and the enriched order line end up as children of the translation
		// output returned to the caller.
		SCXmlUtil.importElement(eOutput, orderLine);
		if (logger.isVerboseEnabled())
			logger.verbose("the final output of transalte bar code is.. "
				+ SCXmlUtil.getString(eOutput));
		return eOutput;
	}

	/**
	 * Sets ImageURL on the line's ItemDetails from its PrimaryInformation and, for model items,
	 * also stamps the variation attributes; the order line is changed in place before it is
	 * imported into the output.
	 */
	private void addDisplayFieldsToOrderLine(SCUIContext uiContext,
			Element orderLine) {
		Element itemDetails = SCXmlUtil.getChildElement(orderLine,
				"ItemDetails");
		itemDetails.setAttribute("ImageURL", ISFMashupUtils.getItemImageUrl(SCXmlUtil.getChildElement(
						itemDetails, "PrimaryInformation")));
		if (ISFItemUtils.isModelItem(itemDetails)) {
			ISFItemUtils.stampVariationAttributesOnItem(uiContext, itemDetails);
		}
	}

	/**
	 * Builds a one-unit Receipt for the scanned item. Document type and enterprise come from the
	 * changed order, shipment key and disposition code come from the shipment context, and the
	 * receiving node is the current ship node. The OrderLineKey ties the receipt to the line that
	 * changeOrder just added or incremented, which is why changeOrder must run first.
	 */
	private Element callReceiveOrder(SCUIContext uiContext, Element itemCtxInfo, Element order, Element shpCtxInfo) {
		Element receiveOrderInput = SCXmlUtil.createDocument("Receipt").getDocumentElement();
		receiveOrderInput.setAttribute("DocumentType", order.getAttribute("DocumentType"));
		receiveOrderInput.setAttribute("EnterpriseCode", order.getAttribute("EnterpriseCode"));
		receiveOrderInput.setAttribute("ShipmentKey", shpCtxInfo.getAttribute("ShipmentKey"));
		receiveOrderInput.setAttribute("ReceivingNode", ISFMashupUtils.getCurrentShipNode(uiContext));
		Element receiptLineInput = SCXmlUtil.createChild(SCXmlUtil.createChild(
				receiveOrderInput, "ReceiptLines"), "ReceiptLine");
		receiptLineInput.setAttribute("ItemID", itemCtxInfo.getAttribute("ItemID"));
		// Each scan receives exactly one unit in the item's inventory unit of measure, matching
		// the single unit added to the order by callChangeOrder.
		receiptLineInput.setAttribute("Quantity", "1");
		receiptLineInput.setAttribute("UnitOfMeasure", itemCtxInfo.getAttribute("InventoryUOM"));
		receiptLineInput.setAttribute("DispositionCode", shpCtxInfo.getAttribute("DispositionCode"));

		Element modifiedOL = SCXmlUtil.getChildElement(
				SCXmlUtil.getChildElement(order, "ModifiedOrderLines"),
				"OrderLine");
		receiptLineInput.setAttribute("OrderLineKey", modifiedOL.getAttribute("OrderLineKey"));
		
		if (logger.isVerboseEnabled())
			logger.verbose("receiveOrder - Input: "	+ SCXmlUtil.getString(receiveOrderInput));
		Element receiveOrderOutput = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.blind.receiveOrder", receiveOrderInput, uiContext);
		if (logger.isVerboseEnabled())
			logger.verbose("receiveOrder - Output: " + SCXmlUtil.getString(receiveOrderOutput));
	  return receiveOrderOutput;
  }

	/**
	 * Called only when changeOrder reports DraftOrderFlag Y, and before the receipt is made; the
	 * output is logged but not used.
	 */
	private void callConfirmDraftOrder(SCUIContext uiContext, String ohkey) {
	  Element confirmDraftOrderInput = SCXmlUtil.createDocument("ConfirmDraftOrder").getDocumentElement();
		confirmDraftOrderInput.setAttribute("OrderHeaderKey", ohkey);
		if (logger.isVerboseEnabled()) 
			logger.verbose("confirmDraftOrder - Input: " + SCXmlUtil.getString(confirmDraftOrderInput));
		Element confirmDraftOrderOutput = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.blind.confirmDraftOrder", confirmDraftOrderInput, uiContext);
		if (logger.isVerboseEnabled())
			logger.verbose("confirmDraftOrder - Output: " + SCXmlUtil.getString(confirmDraftOrderOutput));
	}

	/**
	 * Looks up an existing line on the order for the scanned item and unit of measure, then adds
	 * one unit with changeOrder. If no line is found, a new line with OrderedQty 1 is created.
	 * Otherwise the first match is updated, so an OrderedQty of 3 becomes 4. The changeOrder
	 * output is returned, and its ModifiedOrderLines feeds the receipt.
	 */
	private Element callChangeOrder(SCUIContext uiContext, Element itemCtxInfo, String ohkey) {
		Element getOLListInput = SCXmlUtil.createDocument("OrderLine").getDocumentElement();
		getOLListInput.setAttribute("OrderHeaderKey", ohkey);
		Element itemInput = SCXmlUtil.createChild(getOLListInput, "Item");
		itemInput.setAttribute("ItemID", itemCtxInfo.getAttribute("ItemID"));
		itemInput.setAttribute("UnitOfMeasure", itemCtxInfo.getAttribute("InventoryUOM"));
		
		if (logger.isVerboseEnabled()) 
			logger.verbose("getOrderLineList - Input: " + SCXmlUtil.getString(getOLListInput));
		Element getOLListOutput = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.blind.getOrderLineList", getOLListInput, uiContext);
		if (logger.isVerboseEnabled())
			logger.verbose("getOrderLineList - Output: " + SCXmlUtil.getString(getOLListOutput));

		Element existingOrderLine = SCXmlUtil.getChildElement(getOLListOutput, "OrderLine");

		Element changeOrderInput = SCXmlUtil.createDocument("Order").getDocumentElement();
		changeOrderInput.setAttribute("OrderHeaderKey", ohkey);
		Element orderLine = SCXmlUtil.createChild(SCXmlUtil.createChild(changeOrderInput, "OrderLines"), "OrderLine");
		// With no matching line yet, the new line is identified by item and unit of measure
		// instead of an OrderLineKey.
		if (SCUtil.isVoid(existingOrderLine)){
			SCXmlUtil.setAttribute(orderLine, "OrderedQty", 1);
			Element item = SCXmlUtil.createChild(orderLine, "Item");
			item.setAttribute("ItemID", itemCtxInfo.getAttribute("ItemID"));
			item.setAttribute("UnitOfMeasure", itemCtxInfo.getAttribute("InventoryUOM"));
		} else {	
			// OrderedQty is read as a double, so a fractional quantity such as 2.5 becomes 3.5.
			SCXmlUtil.setAttribute(orderLine, "OrderedQty", SCXmlUtil.getDoubleAttribute(existingOrderLine, "OrderedQty") + 1d);
			orderLine.setAttribute("OrderLineKey", existingOrderLine.getAttribute("OrderLineKey"));
		} 
		
		if (logger.isVerboseEnabled()) 
		 logger.verbose("changeOrder - Input: " + SCXmlUtil.getString(changeOrderInput));
		Element changeOrderOutput = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.blind.changeOrder", changeOrderInput, uiContext);
		if (logger.isVerboseEnabled()) 
		  logger.verbose("changeOrder - Output: " + SCXmlUtil.getString(changeOrderOutput));
		return changeOrderOutput;	    
  }

	/**
	 * Validates the number of barcode translations in the output and
	 * returns the translation element.
	 * 
	 * @param outEl
	 * 
	 * @return
	 */
	private Element validateNumTranslations(Element outEl) {
		Element translations = SCXmlUtil.getChildElement(outEl, "Translations");
		int numTransLation = SCXmlUtil.getIntAttribute(translations,
				"TotalNumberOfRecords");
		// Zero translations means the barcode was not recognised, and more than one is ambiguous.
		// Both cases throw, so execution continues only with a single record.
		if (numTransLation == 0) {
			ISFMashupUtils.throwError("YCD00063", "Invalid barcode scanned.");
		} else if (numTransLation > 1) {
			// Multiple barcode translations returned
			ISFMashupUtils.throwError("YCD00064",
					"Scanned barcode returned multiple data translations.");
		}
		// Returns the first Translation child, which after the checks above is the only one
		// counted.
		return SCXmlUtil.getChildElement(translations, "Translation");
	}

}
