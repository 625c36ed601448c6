package com.ibm.isf.transferOrder;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * <p>
 * This class extends ISFBaseMashup and creates a ISFCreateTransferOrder mashup.
 * The input of the mashup is modified before the mashup is invoked. The output
 * is extended with the id of the pick request created in SIM.
 * </p>
 *
 */
public class ISFCreateTransferOrder extends ISFBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory.instance(ISFCreateTransferOrder.class.getName());

	/**
	 * This method removes the requestedProductsList child and sets it as an
	 * attribute in UIContext
	 * @see com.ibm.isf.common.mashups.ISFBaseMashup#massageInput(org.w3c.dom.Element, com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData,
	 * com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	@Override
	public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		// remove the requestedProductsList and set it as an attribute in
		// uicontext
		Element eReqProductList = SCXmlUtil.getChildElement(eInput, "requestedProductsList");
		// A deep copy is stored so the products can be read back in massageOutput after being
		// removed from the input. The transfer order API itself never receives
		// requestedProductsList.
		if (eReqProductList != null) {
			ISFMashupUtils.addAttributeToUIContext(uiContext, "requestedProductsList", this,
					eReqProductList.cloneNode(true));
			eInput.removeChild(eReqProductList);
		}
		if (logger.isVerboseEnabled()) {
			logger.verbose("ISFCreateTransferOrder:: eInput: " + SCXmlUtil.getString(eInput));
		}
		return eInput;
	}

	/**
	 * This method creates a pick request in SIM from the requested products
	 * list kept in UIContext and stamps the id of the created pick request on
	 * the transfer order output.
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		String draftTONo = SCXmlUtil.getAttribute(eOutput, "OrderNo");
		// The list is only present when massageInput found one. Without it no pick request is
		// created and the output has no pickRequestId.
		Element eReqProductList = (Element) ISFMashupUtils.getAttributeFromUIContext(uiContext,
				"requestedProductsList", this, true);

		if (!SCUIUtils.isVoid(eReqProductList)) {
			Element eCreatePickReqInput = SCXmlUtil.createDocument("Input").getDocumentElement();
			// The draft order number links the pick request to the order. ISFGetPaginatedOrderList
			// later finds pick requests by this orderNo with deliveryMethod SHIP.
			SCXmlUtil.setAttribute(eCreatePickReqInput, "orderNo", draftTONo);
			SCXmlUtil.setAttribute(eCreatePickReqInput, "deliveryMethod", "SHIP");
			SCXmlUtil.setAttribute(eCreatePickReqInput, "purpose", "TRANSFER");
			// The pick request is created as a draft, and ISFAddLinesToOrderAndConfirm confirms it
			// later.
			SCXmlUtil.setAttribute(eCreatePickReqInput, "draft", "true");
			Element reference = SCXmlUtil.createChild(eCreatePickReqInput, "references");
			reference.setAttribute("CreatedAtNode", "Y");
			reference.setAttribute("OrderHeaderKey",
					SCXmlUtil.getAttribute(eOutput, "OrderHeaderKey"));
			ArrayList<Element> reqProdList = SCXmlUtil.getChildren(eReqProductList,
					"requestedProducts");
			if (!SCUIUtils.isVoid(reqProdList) && reqProdList.size() > 0) {
				Iterator<Element> reqProdListItr = reqProdList.iterator();
				while (reqProdListItr.hasNext()) {
					Element eReqProduct = reqProdListItr.next();
					// Each requestedProducts element is copied unchanged as a child of the request
					// input.
					SCXmlUtil.importElement(eCreatePickReqInput, eReqProduct);
				}

				// call pick request api to create pick request and eventually
				// give the ID of pick request created in TO output
				if (logger.isVerboseEnabled()) {
					logger.verbose("ISFCreateTransferOrder:: creating pick request with input: "
							+ SCXmlUtil.getString(eCreatePickReqInput));
				}
				Element ePickReqDetails = ISFSIMUtils.createPickRequestInSim(uiContext, eCreatePickReqInput);
				if (logger.isVerboseEnabled()) {
					logger.verbose(
							"ISFCreateTransferOrder:: pick request details: " + SCXmlUtil.getString(ePickReqDetails));
				}
				// If SIM returns nothing, the order output is returned without pickRequestId.
				if (!SCUIUtils.isVoid(ePickReqDetails)) {
					String pickRequestId = SCXmlUtil.getAttribute(ePickReqDetails, "pickRequestId");
					SCXmlUtil.setAttribute(eOutput, "pickRequestId", pickRequestId);
				}
			}
		}
		if (logger.isVerboseEnabled()) {
			logger.verbose("ISFCreateTransferOrder:: eOutput: " + SCXmlUtil.getString(eOutput));
		}
		return eOutput;
	}
}
