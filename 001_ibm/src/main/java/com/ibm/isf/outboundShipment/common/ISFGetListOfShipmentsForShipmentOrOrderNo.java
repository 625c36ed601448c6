/*
 * Resolves a single entered value to outbound shipments, trying it first as a shipment number and
 * then as an order number. massageInput requires ShipmentNo and saves it, with any ActionInvoked
 * flag, in the UI context against this mashup. massageOutput reads them back. If the API returned
 * no Shipment, it looks the value up as an order. It raises an error when neither lookup finds
 * anything, and otherwise tags the result with the source used.
 */
package com.ibm.isf.outboundShipment.common;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetListOfShipmentsForShipmentOrOrderNo extends ISFBaseMashup {

	private static YFCLogCategory cat = YFCLogCategory
			.instance(ISFGetListOfShipmentsForShipmentOrOrderNo.class.getName());

	public ISFGetListOfShipmentsForShipmentOrOrderNo() {
		super();
	}

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		String shipmentNo = SCXmlUtil.getAttribute(eInput, "ShipmentNo");
		// An empty value stops the call here with a mandatory-parameter error, before the API
		// runs.
		if (SCUtil.isVoid(shipmentNo)) {
			ISFMashupUtils.throwError("ApiError_MandatoryParamMissing",
					"Shipment or Order number not provided.");
		}
		// Saved because massageOutput needs the searched value for the order lookup and for
		// SearchSourceValue.
		ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentSearchData", this,
				shipmentNo);
		String actionInvoked = SCXmlUtil.getAttribute(eInput, "ActionInvoked");
		if (!SCUIUtils.isVoid(actionInvoked)) {
			ISFMashupUtils.addAttributeToUIContext(uiContext, "ActionInvoked", this,
					actionInvoked);
			// After being saved to the context, ActionInvoked is removed, so the input passed on
			// no longer carries it.
			eInput.removeAttribute("ActionInvoked");
		}
		return eInput;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		String noResultAPiError = "ApiError_noShipmentOrderBarcodeTranslation";
		String actionInvoked = (String) ISFMashupUtils.getAttributeFromUIContext(
				uiContext, "ActionInvoked", this, true);
		/*
		 * In global search the error message differs from the one used in
		 * task specific actions
		 */
		if ("globalSearch".equals(actionInvoked)) {
			// Only the exact value "globalSearch" switches the message. Any other or missing
			// action keeps the default error.
			noResultAPiError = "ApiError_noOBShipmentBarcodeTranslation";
		}
		/*
		 * An order number can have multiple outbound shipments, so if the
		 * search value does not match a shipment it is looked up as an order
		 * number
		 */
		Element outboundShipments = eOutput;
		// Storing the shipment search info in search source
		String searchSource = "SHIPMENT";
		String searchSourceValue = (String) ISFMashupUtils.getAttributeFromUIContext(
				uiContext, "ShipmentSearchData", this,
				true);
		NodeList shipmentList = null;
		if (!SCUIUtils.isVoid(outboundShipments)) {
			shipmentList = eOutput.getElementsByTagName("Shipment");
		}
		// A void output and an output with zero Shipment elements both trigger the order lookup.
		if (SCUIUtils.isVoid(shipmentList) || shipmentList.getLength() == 0) {
			searchSource = "ORDER";

			outboundShipments = ISFShipmentUtils.getOutboundShipmentsForOrderNumber(
					uiContext, searchSourceValue);
		}
		// The list is read again because outboundShipments may now be the order lookup result
		// rather than the API output.
		if (!SCUIUtils.isVoid(outboundShipments)) {
			shipmentList = outboundShipments.getElementsByTagName("Shipment");
		}
		if (SCUIUtils.isVoid(shipmentList) || shipmentList.getLength() == 0) {
			ISFMashupUtils.throwError(noResultAPiError,
					"No shipment or order found for the value entered.");
		}
		// Reached only when at least one Shipment exists, so the attributes go on a non-void
		// element.
		outboundShipments.setAttribute("SearchSource", searchSource);
		outboundShipments.setAttribute("SearchSourceValue", searchSourceValue);

		if (cat.isVerboseEnabled()) {
			cat.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));
		}
		// The returned element may be the order lookup result, not the original API output. The
		// verbose log above always prints the API output.
		return outboundShipments;
	}

}
