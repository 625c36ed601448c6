/*
 * Builds a ReceiptSummary document describing what a single receipt contains. massageInput keeps
 * the input only when it carries ReceiptHeaderKey and stores that key, plus ShipmentKey and
 * DocumentType when given, as UI context attributes; otherwise it returns null. massageOutput uses
 * the stored key to call getReceiptSummary, adds the shipment number, and then looks at the CaseId
 * of the first ReceiptLine in the response. A nonempty CaseId selects a container listing,
 * otherwise a product listing, and either one is imported under a new ReceiptSummary root ahead of
 * the receipt summary itself. The product listing merges lines by item and unit of measure into
 * good, damaged and received totals and attaches item details.
 */
package com.ibm.isf.receiving.shipment.container.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFItemUtils;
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
 * This mashup is used to get the content of a receipt
 * 
 */
public class ISFGetReceiptDetailsWithShipmentContentList extends ISFBaseMashup {

	private static YFCLogCategory cat = YFCLogCategory
			.instance(ISFGetReceiptDetailsWithShipmentContentList.class
					.getName());

	@Override
	public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		if (!SCUtil.isVoid(eInput)) {
			// Without ReceiptHeaderKey the method returns null and none of the attributes are
			// stored.
			if (eInput.hasAttribute("ReceiptHeaderKey")) {
				// store receipt header key in mashup context
				if (eInput.hasAttribute("ReceiptHeaderKey")) {
					// Set directly on the UI context; massageOutput, populateProductData,
					// populateContainerData and mergeReceiptLines all read these values back from
					// it.
					uiContext
							.setAttribute(
									"ReceiptHeaderKey",
									SCXmlUtil.getAttribute(eInput,
											"ReceiptHeaderKey"));
				}
				// store shipment key in mashup context
				if (eInput.hasAttribute("ShipmentKey")) {
					uiContext
							.setAttribute(
									"ShipmentKey",
									SCXmlUtil
											.getAttribute(eInput, "ShipmentKey"));
				}
				// store document type in mashup context
				if (eInput.hasAttribute("DocumentType")) {
					uiContext
							.setAttribute(
									"DocumentType",
									SCXmlUtil
											.getAttribute(eInput, "DocumentType"));
				}
				return eInput;
			}
		}
		return null;
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// eOutput is not returned; it is used only to pick between container and product content.
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		if (cat.isVerboseEnabled()) {
			cat.verbose("eOutput in massageOutput:-"
					+ SCXmlUtil.getString(eOutput));
		}
		// get number of containers and products
		// get ReceiptHeaderKey from mashup context
		String receiptHeaderKey = (String) uiContext
				.getAttribute("ReceiptHeaderKey");

		// call getReceiptSummary to get the ShipmentKey of the receipt
		Element getReceiptSummaryInput = SCXmlUtil.createDocument("Receipt").getDocumentElement();
		getReceiptSummaryInput.setAttribute("ReceiptHeaderKey", receiptHeaderKey);
		// The summary supplies the ShipmentKey, so the shipment is resolved from the receipt
		// rather than from the ShipmentKey stored in the context.
		Element getReceiptSummaryOutput = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.getReceiptSummary", getReceiptSummaryInput, uiContext);

		// A new root that receives the content listing first and the receipt summary after it.
		Element mashupOutput = SCXmlUtil.createDocument("ReceiptSummary").getDocumentElement();

		String shipmentKey = getReceiptSummaryOutput.getAttribute("ShipmentKey");
		Element shipmentDetailsOutPut = ISFReceivingUtils
				.getShipmentDetailsByShipmentKey(shipmentKey, uiContext);
		
		if (!SCUtil.isVoid(shipmentDetailsOutPut)) {
			String shipmentNo = shipmentDetailsOutPut
					.getAttribute("ShipmentNo");
			// ShipmentNo is set on the summary element before that element is imported into the
			// result.
			SCXmlUtil.setAttribute(getReceiptSummaryOutput, "ShipmentNo",
					shipmentNo);
		}
   
		NodeList receiptLines = eOutput.getElementsByTagName("ReceiptLine");
		// With no receipt lines, neither listing is added, ShipmentContentType is not set, and the
		// result holds only the summary.
		if (receiptLines != null && receiptLines.getLength() > 0) {
			// Only the first line is checked, so its CaseId decides the content type for the whole
			// receipt.
			String caseId = ((Element) receiptLines.item(0)).getAttribute("CaseId");
			if (caseId != null && caseId.length() > 0) {
				populateContainerData(mashupOutput, eOutput, shipmentKey, uiContext);
				getReceiptSummaryOutput.setAttribute("ShipmentContentType", "Containers");
			} else {
				populateProductData(mashupOutput, eOutput, shipmentKey, uiContext);
				getReceiptSummaryOutput.setAttribute("ShipmentContentType", "Products");
			}
		}
		
		// import the receipt summary output from getReceiptSummary
		SCXmlUtil.importElement(mashupOutput, getReceiptSummaryOutput);

		if (cat.isVerboseEnabled()) {
			cat.verbose("eOutput in massageOutput:-"
					+ SCXmlUtil.getString(eOutput));
		}
		return mashupOutput;
	}

	/**
	 * Fetches the receipt's lines again through the product-receipt mashup rather than reusing
	 * receiptLineOutput, merges them, then attaches item details to each merged line.
	 */
	private void populateProductData(Element outputElement,
			Element receiptLineOutput, String shipmentKey, SCUIContext uiContext) {

		// get ReceiptHeaderKey from mashup context
		String receiptHeaderKey = (String) uiContext
				.getAttribute("ReceiptHeaderKey");

		Element getReceiptLineInput = SCXmlUtil.createDocument("ReceiptLine")
				.getDocumentElement();
		getReceiptLineInput.setAttribute("ReceiptHeaderKey", receiptHeaderKey);
		Element getReceiptLineOutput = (Element) SCUIMashupHelper
				.invokeMashup("isf.receiving.getReceiptLineListForProductReceipt",
						getReceiptLineInput, uiContext);
		
		// Merge the duplicate Item+UOM combinations
		mergeReceiptLines(getReceiptLineOutput, uiContext);
		
		// add the item details to each receipt line
		ArrayList<Element> receiptLineList = SCXmlUtil.getChildren(getReceiptLineOutput, "ReceiptLine");
		// Makes one item-details lookup per merged line and imports the result as a child of that
		// line.
		if(!SCUIUtils.isVoid(receiptLineList) && receiptLineList.size()>0){
			Element itemDetails;
			String itemId, itemUom;
			Iterator<Element> receiptItr = receiptLineList.iterator();
			while(receiptItr.hasNext()){
				Element receiptLine = receiptItr.next();
				itemId = SCXmlUtil.getAttribute(receiptLine, "ItemID");
				itemUom = SCXmlUtil.getAttribute(receiptLine, "UnitOfMeasure");
				itemDetails = ISFItemUtils.getItemDetails(itemId,itemUom, uiContext);
				SCXmlUtil.importElement(receiptLine, itemDetails);
			}
		}
		
		// The merged, enriched list is imported under the ReceiptSummary root.
		SCXmlUtil.importElement(outputElement, getReceiptLineOutput);
	}

	/**
	 * Merges the duplicate Item and UOM combinations from the receipt lines
	 * retrieved from the get receipt line details.
	 * 
	 * @param eOutput
	 * @param uiContext
	 */
	private void mergeReceiptLines(Element eOutput, SCUIContext uiContext) {
		// A line whose DispositionCode equals the default code for the stored document type counts
		// as good; every other line counts as damaged.
		String documentType = (String) uiContext
				.getAttribute("DocumentType");
		String defaultDispCode = ISFReceivingUtils.getDefaultDispositionCode(
				documentType, uiContext);
		ArrayList<Element> receiptLineList = SCXmlUtil.getChildren(eOutput,
				"ReceiptLine");
		Map<String, Element> uniqueReceiptLineList = new HashMap<String, Element>();
		if (!SCUIUtils.isVoid(receiptLineList) && receiptLineList.size() > 0) {
			for (int i = 0; i < receiptLineList.size(); i++) {
				Element receiptLine = receiptLineList.get(i);
				// The key is removed because a merged line may stand for several receipt lines.
				receiptLine.removeAttribute("ReceiptLineKey");
				String uom = receiptLine.getAttribute("UnitOfMeasure");
				String itemId = receiptLine.getAttribute("ItemID");
				// For example, ITEM1:EACH qty 3 with the default code, then ITEM1:EACH qty 2 with
				// another code: the first line becomes Good 3, Damaged 0, Received 3, and the
				// second adds Damaged 2 and Received 5 to it.
				String key = itemId+":"+uom;
				double quantity = SCXmlUtil.getDoubleAttribute(receiptLine,
						"Quantity");
				String dispositionCode = SCXmlUtil.getAttribute(receiptLine,
						"DispositionCode");
				if (uniqueReceiptLineList.containsKey(key)) {
					Element existingReceiptLine = uniqueReceiptLineList
							.get(key);
					double existingGoodQty = SCXmlUtil.getDoubleAttribute(
							existingReceiptLine, "GoodReceivedQty");
					double existingDamagedQty = SCXmlUtil.getDoubleAttribute(
							existingReceiptLine, "DamagedReceivedQty");
					double existingReceivedQty = SCXmlUtil.getDoubleAttribute(
							existingReceiptLine, "ReceivedQuantity");
					if (defaultDispCode.equals(dispositionCode)) {
						SCXmlUtil.setAttribute(existingReceiptLine,
								"GoodReceivedQty", existingGoodQty + quantity);
					} else {
						SCXmlUtil.setAttribute(existingReceiptLine,
								"DamagedReceivedQty", existingDamagedQty
										+ quantity);
					}
					SCXmlUtil.setAttribute(existingReceiptLine,
							"ReceivedQuantity", existingReceivedQty + quantity);
				} else {
					double goodQty = 0.0;
					double damagedQty = 0.0;
					if (defaultDispCode.equals(dispositionCode)) {
						goodQty = quantity;
					} else {
						damagedQty = quantity;
					}
					SCXmlUtil.setAttribute(receiptLine, "DamagedReceivedQty",
							damagedQty);
					SCXmlUtil.setAttribute(receiptLine, "GoodReceivedQty",
							goodQty);
					SCXmlUtil.setAttribute(receiptLine, "ReceivedQuantity",
							quantity);
					uniqueReceiptLineList.put(key, receiptLine);
				}
				// Every line is detached, including the first of each key; only the map's entries
				// are added back below.
				eOutput.removeChild(receiptLine);
			}
		}

		// Add the final receipt line list to the receipt details
		Collection<Element> finalReceiptLines = uniqueReceiptLineList.values();
		// HashMap order is not defined, so the merged lines may not keep their original order.
		for (Element finalReceiptLine : finalReceiptLines) {
			eOutput.appendChild(finalReceiptLine);
		}

		// Update the total number of records
		SCXmlUtil
				.setAttribute(eOutput, "TotalNumberOfRecords",
						uniqueReceiptLineList.size());
	}

	/**
	 * Queries top-level containers of the shipment for this receipt, limited to (ContainerType
	 * Case and IsReceived Y) or ContainerType Pallet, and imports the response under the result
	 * root.
	 */
	private static void populateContainerData(Element outputElement,
			Element receiptLineOutput, String shipmentKey, SCUIContext uiContext) {

		// get ReceiptHeaderKey from mashup context
		String receiptHeaderKey = (String) uiContext
				.getAttribute("ReceiptHeaderKey");

		Element getContainersInput = SCXmlUtil.createDocument("Container")
				.getDocumentElement();
		getContainersInput.setAttribute("ShipmentKey", shipmentKey);
		getContainersInput.setAttribute("ReceiptHeaderKey", receiptHeaderKey);
		getContainersInput.setAttribute("ParentContainerNoQryType", "VOID");

		// Create complex query to get the first level child, case containers
		// which are already received together with pallet containers
		Element complexQuery = SCXmlUtil.createChild(getContainersInput,
				"ComplexQuery");
		Element orQuery = SCXmlUtil.createChild(complexQuery, "Or");

		// Get all cases which are already received
		Element andQuery = SCXmlUtil.createChild(orQuery, "And");
		Element exp1 = SCXmlUtil.createChild(andQuery, "Exp");
		exp1.setAttribute("Name", "ContainerType");
		exp1.setAttribute("Value", "Case");
		Element exp2 = SCXmlUtil.createChild(andQuery, "Exp");
		exp2.setAttribute("Name", "IsReceived");
		exp2.setAttribute("Value", "Y");

		Element exp3 = SCXmlUtil.createChild(orQuery, "Exp");
		exp3.setAttribute("Name", "ContainerType");
		exp3.setAttribute("Value", "Pallet");

		Element getContainersOutput = (Element) SCUIMashupHelper
				.invokeMashup("isf.receiving.ISFGetContainersToReceive",
						getContainersInput, uiContext);
		
		// Add the total number of receipt containers to be displayed
		SCXmlUtil.setAttribute(getContainersOutput, "TotalNumberOfContainers", 
				SCXmlUtil.getDoubleAttribute(getContainersOutput, "TotalNumberOfReceivedContainers"));
		// TotalNumberOfContainers is copied from TotalNumberOfReceivedContainers and written as a
		// double.
		SCXmlUtil.importElement(outputElement, getContainersOutput);
	}
}
