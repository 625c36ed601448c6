package com.ibm.isf.receiving.shipment.product.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.receiving.shipment.utils.ISFReceivingUtils;
import com.ibm.isf.receiving.shipment.utils.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is responsible to prepare get shipment list view  along with making 
 * a call to when click on the shipment in the field to fetch the selected shipment details 
 * using same key
 */
public class ISFGetProductListForShipment extends ISFBaseMashup {

	/**
	 * Logger shared by all instances; verbose output in massageOutput is written only when verbose
	 * logging is enabled.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(ISFGetProductListForShipment.class.getName());
	
	/* (non-Javadoc)
	 * @see com.ibm.isf.common.mashups.ISFBaseMashup#massageInput(org.w3c.dom.Element, com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData, com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	public Element massageInput(Element inEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		if (!SCUtil.isVoid(eInput)) {
			if (eInput.hasAttribute("ReceiptHeaderKey")) {
				// Only the first ReceiptHeaderKey seen is kept; a later request with a different
				// key does not overwrite the one already in the context.
				if (null == uiContext.getAttribute("ReceiptHeaderKey")) {
					uiContext.setAttribute("ReceiptHeaderKey", 
							eInput.getAttribute("ReceiptHeaderKey"));
				}
			}
		}

		return eInput;
	}

	/* (non-Javadoc)
	 * @see com.ibm.isf.common.mashups.ISFBaseMashup#massageOutput(org.w3c.dom.Element, com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData, com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Returns null when the base output is void, so callers must handle a null result.
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		if (SCUtil.isVoid(eOutput)) {
			return null;
		}
		ShipmentUtils.handleShipmentLineForVariationItem(eOutput, uiContext);

		ArrayList<Element> shipmentLineList = SCXmlUtil.getChildren(eOutput, "ShipmentLine");
		// In case of no shipment lines, no need to do anything
		if (!SCUIUtils.isVoid(shipmentLineList) && shipmentLineList.size() > 0) {
			Iterator<Element> shipmentItr = shipmentLineList.iterator();
			while (shipmentItr.hasNext()) {
				Element shipmentLine = shipmentItr.next();

				// Stamping the image url on the ShipmentLine
				ShipmentUtils.stampImageUrlOnLine(shipmentLine);

				// For the variation item, fetch the item details with the
				// variation item and stamp the item value at the various 
				// places with the PO's own variation attributes/values,
				ShipmentUtils.stampVariationOnLine(shipmentLine, uiContext);

				// Stamp Received Quantity Attributes
				ISFReceivingUtils.stampReceivingQuantityAttributes(shipmentLine, uiContext);

				// If the shipment contains model item
				if (ShipmentUtils.shipmentLineContainsModelItem(shipmentLine)) {
					// call getCompleteItemList
					Element completeItemListElement = ShipmentUtils.getCompleteItemList(shipmentLine, uiContext);
					if (!SCUIUtils.isVoid(completeItemListElement)) {
						// updating Shipment Line with new variation attributes from the complete item list
						Element itemAttrList = ShipmentUtils.updateShipmentLineVariationAttributes(completeItemListElement);
						if (!SCUIUtils.isVoid(itemAttrList)) {
							Element itemDetails = SCXmlUtil.getChildElement(shipmentLine,"OrderLine") ;
							itemDetails = SCXmlUtil.getChildElement(itemDetails,"ItemDetails") ;
							SCXmlUtil.importElement(itemDetails, itemAttrList) ;
						}
					}
				}
				// Runs again after the model-item import above, so the stamping also covers any
				// variation attributes just added under OrderLine/ItemDetails.
				ShipmentUtils.stampVariationOnLine(shipmentLine, uiContext);
			}
			// The first line's ShipmentKey is used for the whole output and for the receipt lookup
			// below.
			String shipmentKey = shipmentLineList.get(0).getAttribute("ShipmentKey");
			if (shipmentKey != null) {
				SCXmlUtil.setAttribute(eOutput, "ShipmentKey", shipmentKey);
				Element shipmentDetailsOutPut = ISFReceivingUtils.getShipmentDetailsByShipmentKey(shipmentKey, uiContext);
				if (!SCUtil.isVoid(shipmentDetailsOutPut)) {
					String shipmentNo = shipmentDetailsOutPut.getAttribute("ShipmentNo");
					SCXmlUtil.setAttribute(eOutput, "ShipmentNo", shipmentNo);
				}
			}
			// Call local method to add extra chunk of data on shipment line
			addModifiableFlag(eOutput, uiContext);

			// Check for Open Receipt
			boolean hasOpenReceipt = false;
			// Empty string, not null, is written when no receipt is open.
			String openReceiptHeaderKey = "";
			int numberOfReceipts = 0;
			Element getReceiptListInput = SCXmlUtil.createDocument("Receipt").getDocumentElement();
			getReceiptListInput.setAttribute("ShipmentKey",shipmentKey) ; //setting shipment key on receipt input

			Element getReceiptListOutput = (Element)SCUIMashupHelper.invokeMashup(
			    "isf.receiving.getReceiptListByShipmentKey", getReceiptListInput, uiContext);
			NodeList receiptNL = getReceiptListOutput.getElementsByTagName("Receipt");
			if (receiptNL != null) {
				// TotalReceiptCount counts every receipt returned for the shipment, open or not.
				numberOfReceipts = receiptNL.getLength();
				// Check if there is any open receiptHeader available or not
				for (int i = 0; i < numberOfReceipts; i++) {
					Element receipt = (Element) receiptNL.item(i);
					// The first open receipt wins; any later open receipts are ignored.
					if(SCXmlUtil.getBooleanAttribute(receipt,"OpenReceiptFlag")) {
						hasOpenReceipt = true;
						openReceiptHeaderKey = SCXmlUtil.getAttribute(receipt,"ReceiptHeaderKey");
						break;
					}
				}
			}
			SCXmlUtil.setAttribute(eOutput, "HasOpenReceipt", hasOpenReceipt);
			SCXmlUtil.setAttribute(eOutput, "OpenReceiptHeaderKey", openReceiptHeaderKey);
			SCXmlUtil.setAttribute(eOutput, "TotalReceiptCount", numberOfReceipts);
		}

		if (cat.isVerboseEnabled()) {
			cat.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));
		}
		return eOutput;
	}
	
	/**
	 * Stamps IsModifiable, AvailableToReceiveQuantity, IsFullyReceived and OverageQuantity on
	 * every ShipmentLine. For example, Quantity 10 and ReceivedQuantity 10 give IsFullyReceived
	 * true and OverageQuantity 0.
	 */
	private void addModifiableFlag(Element eOutput, SCUIContext uiContext) {

		ArrayList<Element> shipmentLineList = SCXmlUtil.getChildren(eOutput, "ShipmentLine");
		if (!SCUIUtils.isVoid(shipmentLineList) && shipmentLineList.size() > 0) {
			Iterator<Element> shipmentItr = shipmentLineList.iterator();
			while (shipmentItr.hasNext()) {
				Element shipmentLine = shipmentItr.next();
				boolean isModifiable = true;
				// Both attributes must hold numbers; a missing or blank attribute reads as an
				// empty string and the Double constructor throws NumberFormatException.
				Double totalQty = new Double(shipmentLine.getAttribute("Quantity"));
				Double receivedQty = new Double(shipmentLine.getAttribute("ReceivedQuantity"));
				shipmentLine.setAttribute("IsModifiable", isModifiable+"");
				shipmentLine.setAttribute("AvailableToReceiveQuantity", totalQty + "");

				// Receiving at least the shipped quantity counts as fully received.
				if (totalQty <= receivedQty) {
					shipmentLine.setAttribute("IsFullyReceived", "true");
					SCXmlUtil.setAttribute(shipmentLine, "OverageQuantity", receivedQty - totalQty);
				} else {
					shipmentLine.setAttribute("IsFullyReceived", "false");
					SCXmlUtil.setAttribute(shipmentLine, "OverageQuantity", 0);
				}
			}
		}
	}
}
