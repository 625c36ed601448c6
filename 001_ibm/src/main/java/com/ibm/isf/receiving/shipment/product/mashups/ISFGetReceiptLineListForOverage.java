/*
 * Prepares receipt lines already received against a shipment, with good and damaged totals per
 * item. massageInput records ShipmentKey and ReceiptHeaderKey in the UI context; if no receipt key
 * is given, it looks for an open receipt of the shipment through the getReceiptListByShipmentKey
 * mashup. massageOutput reads those context values back, so it depends on massageInput having run
 * first in the same context. It fetches shipment details, then either returns those details alone
 * or merges the receipt lines by item and unit of measure and imports item details into each.
 */
package com.ibm.isf.receiving.shipment.product.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFItemUtils;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is responsible to prepare list of the line item for receipt associated
 * with the shipment and which are been received
 * 
 *
 */
public class ISFGetReceiptLineListForOverage extends ISFBaseMashup {

	private static YFCLogCategory cat = YFCLogCategory.instance(ISFGetReceiptLineListForOverage.class.getName());

	/* (non-Javadoc)
	 * @see com.ibm.isf.common.mashups.ISFBaseMashup#massageInput(org.w3c.dom.Element, com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData, com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */	
	public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		// An empty input passes through unchanged and nothing is stored in the context.
		if (SCUtil.isVoid(eInput)) {
			return eInput;
		}
		String shipmentKey = null;
		String openReceiptHeaderKey = null;
		// The shipment key is kept in the context because massageOutput uses it to fetch the
		// shipment number and document type.
		if (eInput.hasAttribute("ShipmentKey")) {
			shipmentKey = eInput.getAttribute("ShipmentKey");
			uiContext.setAttribute("ShipmentKey", shipmentKey);
		}
		// An explicit ReceiptHeaderKey wins, and no receipt lookup is made.
		if (eInput.hasAttribute("ReceiptHeaderKey")) {
			openReceiptHeaderKey = eInput.getAttribute("ReceiptHeaderKey");
			uiContext.setAttribute("ReceiptHeaderKey", openReceiptHeaderKey);
		} else if (shipmentKey != null) {
			Element getReceiptListInput = SCXmlUtil.createDocument("Receipt").getDocumentElement();
			// The request asks only for receipts of this shipment that are flagged open.
			getReceiptListInput.setAttribute("OpenReceiptFlag", "Y");
			getReceiptListInput.setAttribute("ShipmentKey",shipmentKey) ;

			Element getReceiptListOutput = (Element)SCUIMashupHelper.invokeMashup(
					"isf.receiving.getReceiptListByShipmentKey", getReceiptListInput, uiContext);
			if (!SCUtil.isVoid(getReceiptListOutput)){
				NodeList receiptNL = getReceiptListOutput.getElementsByTagName("Receipt");
				if (receiptNL != null) {
					int numberOfReceipts = receiptNL.getLength();
					// Check if there is any open receiptHeader available or not
					for (int i = 0; i < numberOfReceipts; i++) {
						Element receipt = (Element) receiptNL.item(i);
						SCXmlUtil.getBooleanAttribute(receipt,"OpenReceiptFlag");
						// The first open receipt found is used: its key is written into both the
						// input and the context, and the loop stops.
						if(SCXmlUtil.getBooleanAttribute(receipt,"OpenReceiptFlag")) {
							openReceiptHeaderKey = SCXmlUtil.getAttribute(receipt,"ReceiptHeaderKey");
							eInput.setAttribute("ReceiptHeaderKey", openReceiptHeaderKey);
							uiContext.setAttribute("ReceiptHeaderKey", 
									eInput.getAttribute("ReceiptHeaderKey"));
							break;
						}
					}
				}
			}
			// With no open receipt, ReceiptHeaderKey gets the fixed value shown and the context
			// flag shipmentDetailsOnly is set to "true", which makes massageOutput return shipment
			// details instead of receipt lines.
			if (openReceiptHeaderKey == null) { // if receipt header key is null set it to dummyReceiptkey and retrive only shipment details
				eInput.setAttribute("ReceiptHeaderKey", "dummyReceiptKey");
				uiContext.setAttribute("shipmentDetailsOnly", "true");
			}
		}

		return eInput;
	}	

	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(eOutput)) {
			return null;
		}
		// new Boolean(String) is true only for "true" in any case, so a missing flag (null) gives
		// false.
		boolean shipmentDetails = new Boolean((String)uiContext.getAttribute("shipmentDetailsOnly"));
		Element shipmentDetailsOutPut = null;
		String shipmentKey = (String) uiContext.getAttribute("ShipmentKey");
		SCXmlUtil.setAttribute(eOutput, "ShipmentKey", shipmentKey);
		if (shipmentKey != null) {
			SCXmlUtil.setAttribute(eOutput, "ShipmentKey", shipmentKey);
			// DocumentType copied here is read again by mergeReceiptLines to choose the default
			// disposition code.
			shipmentDetailsOutPut = ISFReceivingUtils.getShipmentDetailsByShipmentKey(shipmentKey, uiContext);
			if (!SCUtil.isVoid(shipmentDetailsOutPut)) {
				String shipmentNo = shipmentDetailsOutPut.getAttribute("ShipmentNo");
				SCXmlUtil.setAttribute(eOutput, "ShipmentNo", shipmentNo);
				String documentType = shipmentDetailsOutPut.getAttribute("DocumentType");
				SCXmlUtil.setAttribute(eOutput, "DocumentType", documentType);
			}
		}
		// In this branch the result is the shipment details element, not eOutput, and it is null
		// when no shipment key was stored.
		if (shipmentDetails) { //if only shipment details need to return back
			return shipmentDetailsOutPut;
		} else {
			// Lines are merged before item lookup, so each item and UOM pair gets its details
			// fetched once.
			mergeReceiptLines(eOutput, uiContext);

			ArrayList<Element> receiptLineList = SCXmlUtil.getChildren(eOutput, "ReceiptLine");

			if (!SCUIUtils.isVoid(receiptLineList) && receiptLineList.size() > 0) {
				Iterator<Element> receiptItr = receiptLineList.iterator();
				while (receiptItr.hasNext()) {
					Element receiptLine = receiptItr.next();
					String itemId = SCXmlUtil.getAttribute(receiptLine, "ItemID");
					String itemUom = SCXmlUtil.getAttribute(receiptLine, "UnitOfMeasure");
					// Item details are looked up by ItemID and UnitOfMeasure and imported as a
					// child of the merged line.
					Element itemDetails = ISFItemUtils.getItemDetails(itemId, itemUom, uiContext);
					SCXmlUtil.importElement(receiptLine, itemDetails);
				}
			}
		}
		return eOutput;
	}

	/**
	 * Collapses ReceiptLine children that share ItemID and UnitOfMeasure into one line carrying
	 * good, damaged and total received quantities. Example: lines for item A in EACH with quantity
	 * 3 under the default disposition and 2 under another code become one line with
	 * GoodReceivedQty 3, DamagedReceivedQty 2 and ReceivedQuantity 5.
	 */
	private void mergeReceiptLines(Element eOutput, SCUIContext uiContext) {

		String documentType = eOutput.getAttribute("DocumentType");
		// Only lines whose DispositionCode equals this default count as good; every other code,
		// including an empty one, counts as damaged.
		String defaultDispCode = ISFReceivingUtils.getDefaultDispositionCode(documentType, uiContext);
		ArrayList<Element> receiptLineList = SCXmlUtil.getChildren(eOutput, "ReceiptLine");
		Map<String, Element> uniqueReceiptLineList = new HashMap<String, Element>();

		if (!SCUIUtils.isVoid(receiptLineList) && receiptLineList.size() > 0) {
			for (int i=0; i<receiptLineList.size(); i++) {

				Element receiptLine = receiptLineList.get(i);
				String uom = receiptLine.getAttribute("UnitOfMeasure");
				String itemId = receiptLine.getAttribute("ItemID");
				String key = itemId + ":" + uom;
				double quantity = SCXmlUtil.getDoubleAttribute(receiptLine, "Quantity");
				String dispositionCode = SCXmlUtil.getAttribute(receiptLine, "DispositionCode");

				// A repeat of a key adds its quantity to the first line's totals, and the repeated
				// element itself is not kept.
				if (uniqueReceiptLineList.containsKey(key)) {
					Element existingReceiptLine = uniqueReceiptLineList.get(key);
					double existingGoodQty = SCXmlUtil.getDoubleAttribute(existingReceiptLine, "GoodReceivedQty");
					double existingDamagedQty = SCXmlUtil.getDoubleAttribute(existingReceiptLine, "DamagedReceivedQty");
					double existingReceivedQty = SCXmlUtil.getDoubleAttribute(existingReceiptLine, "ReceivedQuantity");

					if (defaultDispCode.equals(dispositionCode)) {
						SCXmlUtil.setAttribute(existingReceiptLine, "GoodReceivedQty", existingGoodQty + quantity);
					} else {
						SCXmlUtil.setAttribute(existingReceiptLine, "DamagedReceivedQty", existingDamagedQty + quantity);
					}
					SCXmlUtil.setAttribute(existingReceiptLine, "ReceivedQuantity", existingReceivedQty + quantity);
				} else {
					// The first line seen for a key becomes the kept line, with its three totals
					// set from its own quantity.
					double goodQty = 0;
					double damagedQty = 0;
					if (defaultDispCode.equals(dispositionCode)) {
						goodQty = quantity;
					} else {
						damagedQty = quantity;
					}
					SCXmlUtil.setAttribute(receiptLine, "DamagedReceivedQty", damagedQty);
					SCXmlUtil.setAttribute(receiptLine, "GoodReceivedQty", goodQty);
					SCXmlUtil.setAttribute(receiptLine, "ReceivedQuantity", quantity);

					uniqueReceiptLineList.put(key, receiptLine);
				}
				// Each original line is detached here; only the kept lines are appended again
				// below.
				eOutput.removeChild(receiptLine);
			}

		}
		// HashMap values come back in no set order, so merged lines may not keep their original
		// order.
		Collection<Element> finalReceiptLines = uniqueReceiptLineList.values();
		for (Element finalReceiptLine : finalReceiptLines) {
			eOutput.appendChild(finalReceiptLine);
		}
		// The record count is the number of distinct item and UOM keys, which is 0 when there were
		// no receipt lines.
		SCXmlUtil.setAttribute(eOutput, "TotalNumberOfRecords", uniqueReceiptLineList.size());
	}
}
