/*
 * Turns a scanned product barcode into a receipt against a shipment. massageInput moves
 * ShipmentKey, DocumentType and IsOverage from the request into the UI context under this mashup
 * instance, and massageOutput reads them back after the translation call, so the two must run in
 * that order on one context. The output must hold exactly one Translation. Its item details either
 * come back with IsSerialTracked set and no receipt made, when an overage item is serial tracked,
 * or drive ISFReceivingUtils.receiveOrderByItem, whose result and ShipmentStatus are added to the
 * output.
 */
package com.ibm.isf.receiving.shipment.product.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFItemUtils;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.receiving.shipment.utils.ISFReceivingUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Input attributes: ShipmentKey, DocumentType and maybe IsOverage
 */
public class ISFTranslateBarCodeForProductReceiving extends ISFBaseMashup {

	private static YFCLogCategory cat = YFCLogCategory
			.instance(ISFTranslateBarCodeForProductReceiving.class.getName());

	@Override
	public Element massageInput(Element inEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(eInput)) {
			return null;
		}

		ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this,
				SCXmlUtil.getAttribute(eInput, "ShipmentKey"));
		ISFMashupUtils.addAttributeToUIContext(uiContext, "DocumentType", this,
				SCXmlUtil.getAttribute(eInput, "DocumentType"));
		ISFMashupUtils.addAttributeToUIContext(uiContext, "IsOverage", this,
				SCXmlUtil.getAttribute(eInput, "IsOverage"));

		// The three values are removed after being saved, so they are not sent with the barcode
		// data.
		eInput.removeAttribute("ShipmentKey");
		eInput.removeAttribute("DocumentType");
		eInput.removeAttribute("IsOverage");

		if (cat.isVerboseEnabled()) {
			cat.verbose("Mashup input is: " + SCXmlUtil.getString(eInput));
		}

		System.out
				.println("input for translate bar code is: "
						+ SCXmlUtil.getString(eInput));
		return eInput;
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(eOutput)) {
			return null;
		}
		System.out.println("Output for translate bar code is: "
				+ SCXmlUtil.getString(eOutput));
		
		// Translations are counted over the raw outEl at any depth, while eOutput is what gets
		// extended and returned; zero matches and several matches raise different error codes.
		NodeList translationList = outEl.getElementsByTagName("Translation");
		if (SCUIUtils.isVoid(translationList)
				|| (translationList.getLength() == 0)) {
			ISFMashupUtils.throwError("ApiError_NoProductBarcodeTranslation", "Product not found.");
		} 
		else if (translationList.getLength() > 1) {
			ISFMashupUtils.throwError("ApiError_MultipleProductBarcodeTranslation", 
					"Scanned barcode returned multiple data translations.");
		}

		boolean isProductTranslated = false;
		String shipmentKey = (String) ISFMashupUtils
				.getAttributeFromUIContext(uiContext, "ShipmentKey", this);
		String documentType = (String) ISFMashupUtils
				.getAttributeFromUIContext(uiContext, "DocumentType", this);
		// As in the receiving mashup, only the text "true" in any letter case makes this flag
		// true.
		boolean isOverage = new Boolean((String) ISFMashupUtils
				.getAttributeFromUIContext(uiContext, "IsOverage", this));
		String itemId = null;
		// Starts at one unit and is passed as the fallback when Quantity is read on the
		// non-overage path, so Quantity="3" receives 3.0 and a missing attribute keeps 1.0.
		Double qtyToReceive = 1.00;
		String serialNumber = null;
		String uom = null;
		boolean isSerialTracked = false;

		// get serial detail level, serial List (may be more than one per single serial scan), and qty fields
		Element itemContextualInfo = SCXmlUtil.getChildElement((Element) translationList.item(0), "ItemContextualInfo");
		if (!SCUtil.isVoid(itemContextualInfo)) {
			itemId = SCXmlUtil.getAttribute(itemContextualInfo, "ItemID");
			uom = SCXmlUtil.getAttribute(itemContextualInfo, "InventoryUOM");
			isSerialTracked = SCXmlUtil.getBooleanAttribute(
					itemContextualInfo, "IsSerialTracked");
			// An empty ItemID leaves isProductTranslated false, so the output is returned with no
			// receipt made and no error raised.
			if (!SCUtil.isVoid(itemId)) {
				isProductTranslated = true;

				// If overage and is serial tracked send back the item details
				// for View Summary to handle the serial page.
				if (isSerialTracked && isOverage) {
					// This branch returns before any receiving, so a serial-tracked overage scan
					// only yields IsSerialTracked="Y" plus the item details fetched for that item
					// and inventory unit.
					SCXmlUtil.setAttribute(eOutput, "IsSerialTracked", "Y");
					Element itemDetails = ISFItemUtils.getItemDetails(itemId, uom, uiContext);
					SCXmlUtil.importElement(eOutput, itemDetails);
					return eOutput;
				} else {
					NodeList serialDetailList = itemContextualInfo.getElementsByTagName("SerialDetail");
					// A SerialDetail at any depth under the contextual info supplies the serial to
					// receive, and only the first one is used even if the scan returned several.
					if (serialDetailList != null && serialDetailList.getLength() > 0) {
						Element serialDetail = (Element) serialDetailList.item(0);
						if (!SCUtil.isVoid(serialDetail)) {
							serialNumber = SCXmlUtil.getAttribute(serialDetail, "SerialNo");
						}
					} else {
						// Serial tracked barcode was already received if
						// serialnumber is not empty and throw an error.
						NodeList simSerialDetailList = itemContextualInfo.getElementsByTagName("SIMSerialDetail");
						if (simSerialDetailList != null && simSerialDetailList.getLength() > 0) {
							Element simSerialDetail = (Element) simSerialDetailList.item(0);
							if (!SCUtil.isVoid(simSerialDetail)) {
								// The SIM record's attribute is read as serialNo with a lower-case
								// s, unlike SerialDetail's SerialNo.
								String simSerialNumber = SCXmlUtil.getAttribute(simSerialDetail, "serialNo");
								if (simSerialNumber != null) {
									ISFMashupUtils.throwError("ApiError_ProductSerialAlreadyReceived", 
											"Scanned barcode product is already received: " + simSerialNumber);
								}
							}
						}
					}
					qtyToReceive = SCXmlUtil.getDoubleAttribute(
							itemContextualInfo, "Quantity", qtyToReceive.doubleValue());
				}
			} 
		}

		System.out.println("serial no is " + serialNumber);
		System.out.println("shipmentKey no is " + shipmentKey);
		System.out.println("itemId no is " + itemId);

		if (isProductTranslated) {
			// The enterprise code comes from the translation's ContextualInfo child and is passed
			// to receiving.
			Element contextualInfo = SCXmlUtil.getChildElement((Element) translationList.item(0),"ContextualInfo");
			String enterpriseCode = contextualInfo.getAttribute("EnterpriseCode");

			System.out.println("Recevie order by item");

			// Receiving uses the saved shipment key and document type with the resolved item, unit
			// and quantity; the serial stays null when no SerialDetail was found.
			Element eReceivedShipmentLine = ISFReceivingUtils.receiveOrderByItem(
					itemId, uom, shipmentKey, qtyToReceive, documentType,serialNumber, enterpriseCode, uiContext);

			System.out.println("recev order by item o/p is  "
					+ SCXmlUtil.getString(eReceivedShipmentLine));
			// The receiving result is imported under the output root, and its ShipmentStatus is
			// also copied onto the root itself.
			SCXmlUtil.importElement(eOutput, eReceivedShipmentLine);
			SCXmlUtil.setAttribute(eOutput, "ShipmentStatus",
					eReceivedShipmentLine.getAttribute("ShipmentStatus"));
			
		}

		if (cat.isVerboseEnabled()) {
			cat.verbose("eOutput is:-" + SCXmlUtil.getString(eOutput));
		}
		System.out.println("the final output of transalte bar code is.. "
				+ SCXmlUtil.getString(eOutput));
		return eOutput;
	}
}
