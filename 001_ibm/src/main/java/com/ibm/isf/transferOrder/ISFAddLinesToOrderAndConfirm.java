/*
 * Adds lines to a transfer order from a SIM pick request, then confirms the draft order and the
 * pick request. On input, a pickRequestId attribute is moved from the request into the UI context.
 * When that id is present, the pick request is fetched from SIM and each of its requestedProducts
 * becomes an OrderLine. On output, the draft order is confirmed by OrderHeaderKey through a second
 * mashup. Then, if a pickRequestId is found in the UI context, each returned line's OrderLineKey
 * is patched onto its requested product in SIM, and the pick request is confirmed.
 */
package com.ibm.isf.transferOrder;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFAddLinesToOrderAndConfirm extends ISFBaseMashup {
	private static YFCLogCategory logger = YFCLogCategory
			.instance(ISFAddLinesToOrderAndConfirm.class.getName());

	@Override
	public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		String pickRequestId = SCXmlUtil.getAttribute(eInput, "pickRequestId");
		if (!SCUtil.isVoid(pickRequestId)) {
			// Stored so that massageOutput can find the same pick request after the API call. When
			// the id is empty nothing is stored, and the output pass skips the SIM patch and
			// confirm.
			ISFMashupUtils.addAttributeToUIContext(uiContext, "pickRequestId", this,
					eInput.getAttribute("pickRequestId"));
		}

		// Removed in every case so the attribute never reaches the API input. The local
		// pickRequestId still carries the value into the next call.
		eInput.removeAttribute("pickRequestId");
		appendOrderLinesFromPickRequest(uiContext, eInput, pickRequestId);
		if (logger.isVerboseEnabled()) {
			logger.verbose("ISFAddLinesToOrderAndConfirm:: Final eInput: " + SCXmlUtil.getString(eInput));
		}
		return eInput;
	}

	/**
	 * Returns without changes when the id is empty or SIM returns no details. Otherwise it creates
	 * one OrderLines element with one OrderLine per requestedProducts element found anywhere under
	 * the details, so zero products leave an empty OrderLines.
	 */
	private void appendOrderLinesFromPickRequest(SCUIContext uiContext, Element eInput, String pickRequestId) {

		if (SCUIUtils.isVoid(pickRequestId)) {
			return;
		}
		Element ePickRequestDetails = ISFSIMUtils.getPickRequestByIdFromSim(uiContext, pickRequestId);

		if (SCUIUtils.isVoid(ePickRequestDetails)) {
			return;
		}

		if (logger.isVerboseEnabled()) {
			logger.verbose("ISFAddLinesToOrderAndConfirm::ePickRequestDetails: "
					+ SCXmlUtil.getString(ePickRequestDetails));
		}

		Element eOrderLines = SCXmlUtil.createChild(eInput, "OrderLines");
		NodeList requestedProductsNL = ePickRequestDetails.getElementsByTagName("requestedProducts");
		for (int i = 0; i < requestedProductsNL.getLength(); i++) {
			Element eRequestedProduct = (Element) requestedProductsNL.item(i);
			Element eOrderLine = SCXmlUtil.createChild(eOrderLines, "OrderLine");
			populateOrderLineFromRequestedProduct(eOrderLine, eRequestedProduct);
		}

	}

	/**
	 * requestProductReferenceId becomes PrimeLineNo, which addOrderLineKeyToPickReq later uses to
	 * address the product again. For example, reference id 3 gives PrimeLineNo 3 and later the
	 * patch path /requestedProducts/3/references/OrderLineKey. The inventory status travels as a
	 * Reference named inventoryStatus.
	 */
	private void populateOrderLineFromRequestedProduct(Element eOrderLine, Element eRequestedProduct) {
		Element eItem = SCXmlUtil.createChild(eOrderLine, "Item");
		Element eInvAttr = SCXmlUtil.createChild(eOrderLine, "OrderLineInvAttRequest");
		Element eRefs = SCXmlUtil.createChild(eOrderLine, "References");
		Element eChildRef = SCXmlUtil.createChild(eRefs, "Reference");

		SCXmlUtil.setAttribute(eOrderLine, "OrderedQty",
				SCXmlUtil.getAttribute(eRequestedProduct, "requestedQuantity"));
		SCXmlUtil.setAttribute(eOrderLine, "Segment",
				SCXmlUtil.getAttribute(eRequestedProduct, "segment"));
		SCXmlUtil.setAttribute(eOrderLine, "SegmentType",
				SCXmlUtil.getAttribute(eRequestedProduct, "segmentType"));
		SCXmlUtil.setAttribute(eOrderLine, "PrimeLineNo",
				SCXmlUtil.getAttribute(eRequestedProduct, "requestProductReferenceId"));
		SCXmlUtil.setAttribute(eItem, "ItemID",
				SCXmlUtil.getAttribute(eRequestedProduct, "productId"));
		SCXmlUtil.setAttribute(eItem, "UnitOfMeasure",
				SCXmlUtil.getAttribute(eRequestedProduct, "unitOfMeasure"));
		SCXmlUtil.setAttribute(eItem, "ProductClass",
				SCXmlUtil.getAttribute(eRequestedProduct, "productClass"));
		SCXmlUtil.setAttribute(eInvAttr, "LotNumber",
				SCXmlUtil.getAttribute(eRequestedProduct, "lotNo"));
		SCXmlUtil.setAttribute(eInvAttr, "BatchNo",
				SCXmlUtil.getAttribute(eRequestedProduct, "batchNo"));
		SCXmlUtil.setAttribute(eInvAttr, "ManufacturingDate",
				SCXmlUtil.getAttribute(eRequestedProduct, "manufacturedDate"));
		SCXmlUtil.setAttribute(eChildRef, "Name", "inventoryStatus");
		SCXmlUtil.setAttribute(eChildRef, "Value",
				SCXmlUtil.getAttribute(eRequestedProduct, "inventoryStatus"));

	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		String orderHeaderKey = SCXmlUtil.getAttribute(eOutput, "OrderHeaderKey");
		Element eConfirmDraftOrder = SCXmlUtil.createDocument("ConfirmDraftOrder")
				.getDocumentElement();
		SCXmlUtil.setAttribute(eConfirmDraftOrder, "OrderHeaderKey", orderHeaderKey);
		// The confirmed order returned here is only logged; the method returns eOutput, not this
		// result.
		Element eOrderDetails = (Element) SCUIMashupHelper
				.invokeMashup("isf.transferOrder.confirmDraftOrder", eConfirmDraftOrder, uiContext);
		if (logger.isVerboseEnabled()) {
			logger.verbose("ISFAddLinesToOrderAndConfirm:: Confirmed TO details: "
					+ SCXmlUtil.getString(eOrderDetails));
		}

		if (logger.isVerboseEnabled()) {
			logger.verbose("ISFAddLinesToOrderAndConfirm:: eOutput: " + SCXmlUtil.getString(eOutput));
		}

		// The patch is sent before the confirm, so the OrderLineKeys are on the pick request by
		// the time it is confirmed.
		if (!SCUtil.isVoid((String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "pickRequestId",
				this, false))) {
			addOrderLineKeyToPickReq(outEl, uiContext);
			confirmPickRequest(outEl, uiContext);
		}

		return eOutput;
	}

	private void confirmPickRequest(Element outEl, SCUIContext uiContext) {
		Element restInput = SCXmlUtil.createDocument("Input").getDocumentElement();
		String pickRequestId = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext,
				"pickRequestId", this, true);

		// The POST body is an empty Input element, so the URL alone carries the request. For
		// example, id PR1 gives /pick-requests/PR1/confirm.
		String relativeUrl = "/pick-requests/" + pickRequestId + "/confirm";
		ISFSIMUtils.postReqToSim(uiContext, relativeUrl, restInput,
				"isf.transferOrder.confirmPickRequest");

	}

	/**
	 * Builds one add operation, with op, path and value, per OrderLine in the output and sends all
	 * of them in a single PATCH. With no order lines, Input goes out holding no operations.
	 */
	private void addOrderLineKeyToPickReq(Element outEl, SCUIContext uiContext) {

		Element patchInput = SCXmlUtil.createDocument("Input").getDocumentElement();
		NodeList olnl = outEl.getElementsByTagName("OrderLine");
		for (int i = 0; i < olnl.getLength(); i++) {
			Element orderLine = (Element) olnl.item(i);
			Element patchAttribute = SCXmlUtil.createChild(patchInput, "PatchAttribute");
			patchAttribute.setAttribute("op", "add");
			patchAttribute.setAttribute("path",
					"/requestedProducts/" + orderLine.getAttribute("PrimeLineNo")
					+ "/references/OrderLineKey");
			patchAttribute.setAttribute("value", orderLine.getAttribute("OrderLineKey"));
		}

		String pickRequestId = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext,
				"pickRequestId", this, false);
		String relativeUrl = "/pick-requests/" + pickRequestId;

		if (logger.isVerboseEnabled()) {
			logger.verbose("========relativeUrl=" + relativeUrl);
			logger.verbose("========Input is" + SCXmlUtil.getString(patchInput));
		}
		ISFSIMUtils.patchReqToSim(uiContext, relativeUrl, patchInput,
				"isf.transferOrder.addOrderLineKeysToPickRequest");

	}

}
