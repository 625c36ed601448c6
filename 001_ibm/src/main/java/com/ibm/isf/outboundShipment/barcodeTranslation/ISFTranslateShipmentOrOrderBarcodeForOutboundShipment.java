/*
 * Post-processes a barcode-translation mashup so the screen gets an outbound shipment list.
 * massageInput saves the scanned BarCodeData in the UI context, and massageOutput reads it back
 * after the translation call. The first Translation decides the path. If it has shipment info,
 * every translated shipment is listed. If it has order info, the order's outbound shipments are
 * fetched. If an order has none and the item-packing rule is "Y", the barcode is sent again as an
 * item search. The Shipments list and the translated entity and value are added to the output,
 * except on the ITEM path.
 */
package com.ibm.isf.outboundShipment.barcodeTranslation;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.outboundShipment.common.ISFShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFTranslateShipmentOrOrderBarcodeForOutboundShipment extends
		ISFBaseMashup {

	private static YFCLogCategory cat = YFCLogCategory
			.instance(ISFTranslateShipmentOrOrderBarcodeForOutboundShipment.class
					.getName());

	public ISFTranslateShipmentOrOrderBarcodeForOutboundShipment() {
		super();

	}

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The base massage runs first, so BarCodeData is read from the processed input.
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		if (!SCUIUtils.isVoid(inputEl)) {
			// Stored against this mashup in the UI context because massageOutput needs the raw
			// barcode for the item lookup, and the translation output does not carry it.
			ISFMashupUtils.addAttributeToUIContext(uiContext, "BarCodeData",
					this, SCXmlUtil.getAttribute(inputEl, "BarCodeData"));
		}

		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);

		// A void translation result ends processing with null, before any rule mashup is invoked.
		if (SCUtil.isVoid(outEl)) {
			return null;
		}

		String barCodeData = (String) ISFMashupUtils
				.getAttributeFromUIContext(uiContext,
						"BarCodeData", this, true);

		// The rule mashup is called on every non-void output, even when the later branches never
		// read its RuleSetValue.
		Element enableItemPackingRule = (Element) SCUIMashupHelper
				.invokeMashup("isf.home.portlets.pack.getRuleForItemPack",
						null, uiContext);

		Element outboundShipments = null;
		// "Y" allows looking up shipments by item barcode when no order shipment is found
		String isRuleEnabled = SCXmlUtil.getAttribute(enableItemPackingRule,
				"RuleSetValue");

		// Starts as an empty Shipments list with a count of 0. If no branch replaces it, this
		// empty list is what gets imported into the output.
		Element eShipments = SCXmlUtil.createDocument("Shipments")
				.getDocumentElement();
		SCXmlUtil.setAttribute(eShipments, "TotalNumberOfRecords", 0);
		// Defaults to the source reported by the translation. The branches below overwrite it with
		// SHIPMENT, ORDER or ITEM.
		String barCodeTranslationSrc = SCXmlUtil.getAttribute(
				SCXmlUtil.getChildElement(outEl, "Translations"),
				"BarCodeTranslationSource");
		String barCodeTranslatedValue = "";
		NodeList translationList = outEl.getElementsByTagName("Translation");
		if (!SCUIUtils.isVoid(translationList)
				&& translationList.getLength() != 0) {
			Element firstShipmentTranslationInfo = SCXmlUtil.getChildElement(
					(Element) translationList.item(/* index= */0),
					"ShipmentContextualInfo");
			// Only the first Translation is checked to choose between the shipment path and the
			// order path.
			if (!SCUIUtils.isVoid(firstShipmentTranslationInfo)) {
				// If there is atleast one shipment in the search, the barcode
				// is translated to a shipment list
				barCodeTranslationSrc = "SHIPMENT";
				barCodeTranslatedValue = SCXmlUtil.getAttribute(
						firstShipmentTranslationInfo, "ShipmentNo");
				// The count is the number of Translation elements. For example, three translations
				// whose first has ShipmentContextualInfo give TotalNumberOfRecords 3, SHIPMENT as
				// the entity and the first ShipmentNo as the value.
				SCXmlUtil.setAttribute(eShipments, "TotalNumberOfRecords",
						translationList.getLength());
				for (int i = 0; i < translationList.getLength(); i++) {
					Element oShipmentTranslationInfo = SCXmlUtil
							.getChildElement((Element) translationList.item(i),
									"ShipmentContextualInfo");
					// Translations without ShipmentContextualInfo add no Shipment child but are
					// still included in the count above.
					if (!SCUIUtils.isVoid(oShipmentTranslationInfo)) {
						Element oShipment = SCXmlUtil.createChild(eShipments,
								"Shipment");
						SCXmlUtil.setAttribute(oShipment, "ShipmentKey",
								SCXmlUtil.getAttribute(
										oShipmentTranslationInfo,
										"ShipmentKey"));
						SCXmlUtil.setAttribute(oShipment, "ShipmentNo",
								SCXmlUtil.getAttribute(
										oShipmentTranslationInfo, "ShipmentNo"));
					}
				}
			} else {
				Element eOrderContextualInfo = SCXmlUtil.getChildElement(
						(Element) translationList.item(/* index= */0),
						"OrderContextualInfo");
				// With neither shipment nor order info on the first Translation, eShipments stays
				// the empty list and the source stays as reported.
				if (!SCUIUtils.isVoid(eOrderContextualInfo)) {
					barCodeTranslationSrc = "ORDER";
					barCodeTranslatedValue = eOrderContextualInfo
							.getAttribute("OrderNo");

					// Find outbound shipments for the order number
					eShipments = ISFShipmentUtils
							.getOutboundShipmentsForOrderNumber(uiContext,
									barCodeTranslatedValue);
					String totalNumberOfRecords = SCXmlUtil.getAttribute(
							eShipments, "TotalNumberOfRecords");
					// The order lookup must return a numeric TotalNumberOfRecords, because it is
					// parsed directly.
					if (Integer.parseInt(totalNumberOfRecords) == 0) {
						if ("Y".equals(isRuleEnabled)) {
							// If translation did not
							// find any shipment with order number we will try
							// to check if any are of item too(shipments)
							Element eShipmentInput = SCXmlUtil.createDocument(
									"BarCode").getDocumentElement();
							eShipmentInput.setAttribute("BarCodeData",
									barCodeData);
							// outEl is replaced by the item-search result, so on this path the
							// translation output is no longer returned.
							outEl = (Element) SCUIMashupHelper
									.invokeMashup(
											"isf.home.portlets.pack.getShipmentForPackingByItemId",
											eShipmentInput, uiContext);

							String ErrorEle = outEl.getAttribute("ErrorCode");
							/*
							 * If there is no error while executing
							 * getShipmentForPackingByItemId(), wrap the
							 * shipment in a Shipments element and mark the
							 * translation source as ITEM
							 */

							if (SCUIUtils.isVoid(ErrorEle)) {
								// The Shipment is deep-cloned before it is removed, then imported
								// under a new Shipments child, so the item result has the same
								// Shipments wrapper as the other paths.
								Element shipmentElem = SCXmlUtil
										.getChildElement(outEl, "Shipment");
								Element tmpShipmentElem = (Element) shipmentElem
										.cloneNode(true);
								SCXmlUtil.removeNode(shipmentElem);
								Element shipmentsElem = SCXmlUtil.createChild(
										outEl, "Shipments");
								SCXmlUtil.importElement(shipmentsElem,
										tmpShipmentElem);

								barCodeTranslationSrc = "ITEM";
								// The count written here is the Translation count from the earlier
								// output, not the number of shipments found by the item search.
								SCXmlUtil.setAttribute(outEl,
										"TotalNumberOfRecords",
										translationList.getLength());
							}
						} else {
							// there is no error translating the barcode, but
							// there is no shipment with order number found and
							// the rule to search on shipment level for items is
							// not enabled. hence make a error code
							outEl.setAttribute("ErrorCode",
									"ApiError_ShipmentNotFoundForItemPack");
						}
					}
				}
			}
		}
		if (!SCUIUtils.isVoid(eShipments)) {
			outboundShipments = eShipments;
		}
		// An ITEM result is returned as built above, without the imported list or the
		// BarCodeTranslated attributes.
		if (!"ITEM".equals(barCodeTranslationSrc)) {
			// The chosen Shipments list is copied under the output root, next to the original
			// translation data.
			SCXmlUtil.importElement(outEl, outboundShipments);
			outEl.setAttribute("BarCodeTranslatedEntity",
					barCodeTranslationSrc);
			outEl.setAttribute("BarCodeTranslatedValue", barCodeTranslatedValue);
			if (cat.isVerboseEnabled()) {
				cat.verbose("Mashup output is: " + SCXmlUtil.getString(outEl));
			}
		}
		return outEl;

	}

}
