/*
 * Handles a barcode scan during customer pickup. massageInput saves the ShipmentKey from
 * ShipmentContextualInfo in the UI context. massageOutput requires exactly one translation, and a
 * serial when the item is serial tracked. It then invokes the getShipmentLinesForItem mashup with
 * the item id, inventory UOM and saved shipment key, and imports the matching lines into the
 * output. massageInput must run first on the same context, or the shipment key read later is
 * absent.
 */
package com.ibm.isf.customerPickup;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class TranslateBarcodeForCustomerPickup extends ISFBaseMashup {
	private static YFCLogCategory logger = YFCLogCategory
			.instance(TranslateBarcodeForCustomerPickup.class.getName());

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageInput(inputEl, mashupMetaData, uiContext);
		Element shipmentContextualInfo = SCXmlUtil.getChildElement(inputEl,	"ShipmentContextualInfo");
		// Without ShipmentContextualInfo nothing is stored, so the later lookup sends no useful
		// ShipmentKey.
		if (!SCUtil.isVoid(shipmentContextualInfo)) {
			String shipmentKey = shipmentContextualInfo.getAttribute("ShipmentKey");
			ISFMashupUtils.addAttributeToUIContext(uiContext, "shipmentKey",this, shipmentKey);
		}
		if (logger.isVerboseEnabled()) {
			logger.verbose("Inside TranslateBarcodeForCustomerPickup massageInput input is:-"+SCXmlUtil.getString(inputEl));
		}
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageOutput(outEl, mashupMetaData, uiContext);
		// A void output is returned unchanged, before any translation check.
		if (SCUtil.isVoid(outEl)) {
			return outEl;
		}

		Element translation = validateNumTranslations(outEl);

		String currentLocation = (String) ISFMashupUtils
				.getAttributeFromUIContext(uiContext, "currentLocation", this,
						true);

		Element itemCtxInfo = getScannedItem(translation);

		String productId = itemCtxInfo.getAttribute("ItemID");
		String uom = itemCtxInfo.getAttribute("InventoryUOM");

		Element getShipmentLinesInputElement = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
		getShipmentLinesInputElement.setAttribute("ItemID", productId);
		getShipmentLinesInputElement.setAttribute("UnitOfMeasure", uom);

		String shipmentKey = (String) ISFMashupUtils.getAttributeFromUIContext(
				uiContext, "shipmentKey", this, true);
		getShipmentLinesInputElement.setAttribute("ShipmentKey", shipmentKey);
		Element shipmentLines = (Element) SCUIMashupHelper.invokeMashup(
				"isf.customerpick.getShipmentLinesForItem",
				getShipmentLinesInputElement, uiContext);
		ArrayList<Element> shipmentLineList = SCXmlUtil
				.getChildren(shipmentLines, "ShipmentLine");
		// Lines are imported only when at least one ShipmentLine comes back, so a scan with no
		// match leaves the output without ShipmentLines.
		if (!SCUIUtils.isVoid(shipmentLineList) && shipmentLineList.size() > 0) {
			SCXmlUtil.importElement(outEl, shipmentLines);
		}

		if (logger.isVerboseEnabled()) {
			logger.verbose("========Final output is"+SCXmlUtil.getString(outEl));
		}

		return outEl;
	}

	/**
	 * Zero translations report YCD00063 and more than one report YCD00064. Otherwise the first
	 * Translation child is returned.
	 */
	private Element validateNumTranslations(Element outEl) {
		Element translations = SCXmlUtil.getChildElement(outEl, "Translations");
		int numTransLation = SCXmlUtil.getIntAttribute(translations, "TotalNumberOfRecords");
		if (numTransLation == 0)
			ISFMashupUtils.throwError("YCD00063", "Invalid barcode data scanned.");
		else if (numTransLation > 1)
			ISFMashupUtils.throwError("YCD00064","Scanned barcode returned multiple data translations.");

		return SCXmlUtil.getChildElement(translations, "Translation"); // valid translation
	}

	/**
	 * Missing ItemContextualInfo reports YCD00063. IsSerialTracked equal to exactly "Y" with no
	 * SIMSerialDetail reports YCD00118. Items that are not serial tracked pass without a serial.
	 */
	private Element getScannedItem(Element translation) {
		Element itemCtxInfo = SCXmlUtil.getChildElement(translation,"ItemContextualInfo");
		if (!SCUtil.isVoid(itemCtxInfo)) {
			Element serialInfo = SCXmlUtil.getChildElement(itemCtxInfo,	"SIMSerialDetail");
			if ("Y".equals(itemCtxInfo.getAttribute("IsSerialTracked"))
					&& SCUtil.isVoid(serialInfo)) {
				ISFMashupUtils.throwError("YCD00118","Scan serial number for a serial tracked item.");
			}
		} else {
			ISFMashupUtils.throwError("YCD00063", "Invalid barcode scanned.");
		}
		return itemCtxInfo;
	}
}
