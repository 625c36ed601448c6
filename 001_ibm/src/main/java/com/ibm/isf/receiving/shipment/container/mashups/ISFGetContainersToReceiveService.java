/*
 * Adjusts the request and response of a mashup that lists a shipment's containers for receiving.
 * massageInput stores ShipmentKey and isSummary on the UI context and sets the
 * ParentContainerNoQryType and OnlyGetContainersToReceive flags. massageOutput reads both stored
 * values back, so it depends on massageInput having run with the same context. Outside summary
 * mode, the output root also gets shipment identifiers and open-receipt data from extra lookups.
 * Every Container then gets its order numbers, departments and a Type derived from the chained
 * order lines under its details.
 */
package com.ibm.isf.receiving.shipment.container.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.receiving.shipment.utils.ISFReceivingUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * This mashup is used to get the containers of a shipment to receive,
 * together with their orders, departments and type
 */
public class ISFGetContainersToReceiveService extends ISFBaseMashup {

	/**
	 * Used only for verbose dumps of the input and output XML.
	 */
	private static YFCLogCategory cat = YFCLogCategory
			.instance(ISFGetContainersToReceiveService.class.getName());

	/**
	 * massage the input
	 * 
	 * @param inEl
	 * @param mashupMetaData
	 * @param uiContext
	 * @return Element
	 */
	@Override
	public Element massageInput(Element inEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// When the base class returns a void element, nothing is stored in the context, and
		// massageOutput later reads whatever the context already holds.
		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);

		if (!SCUtil.isVoid(eInput)) {
			// get the shipment key and store in mashup context
			ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey",
					this, eInput.getAttribute("ShipmentKey"));

			// Stays null when the attribute is absent, so absent and empty are handled the same
			// below.
			String parentContainerNo = null;
			if (eInput.hasAttribute("ParentContainerNo")) {
				parentContainerNo = eInput.getAttribute("ParentContainerNo");
			}

			// if "ParentContainerNoQryType" is not set, add
			// "ParentContainerNoQryType='VOID'" if ParentContainerNo is null or
			// not set in input
			if (!eInput.hasAttribute("ParentContainerNoQryType")
					&& (parentContainerNo == null || parentContainerNo.length() == 0)) {
				// Applies only when the caller gave no query type of its own and no parent
				// container number, so an explicit query type is never overwritten.
				eInput.setAttribute("ParentContainerNoQryType", "VOID");
			}

			// if "isSummary" = "Y", then reset OnlyGetContainersToReceive to
			// "N"
			if (eInput.hasAttribute("isSummary")) {
				String isSummary = eInput.getAttribute("isSummary");
				// Stored whatever its value, because massageOutput reads it to decide whether to
				// skip the shipment and receipt lookups.
				ISFMashupUtils.addAttributeToUIContext(uiContext, "isSummary",
						this, isSummary);

				// Summary mode turns the filter off so that received containers are listed too.
				if ("Y".equals(isSummary)) {
					eInput.setAttribute("OnlyGetContainersToReceive", "N");
				}
			}

			// if "ReceiptHeaderKey" is set in input then reset
			// OnlyGetContainersToReceive flag to "N"
			if (eInput.hasAttribute("ReceiptHeaderKey")) {
				String receiptHeaderKey = eInput
						.getAttribute("ReceiptHeaderKey");

				// An empty ReceiptHeaderKey leaves OnlyGetContainersToReceive as the caller sent
				// it.
				if (receiptHeaderKey != null && receiptHeaderKey.length() > 0) {
					eInput.setAttribute("OnlyGetContainersToReceive", "N");
				}
			}
		}
		if (cat.isVerboseEnabled()) {
			cat.verbose("input after massageInput:-"
					+ SCXmlUtil.getString(eInput));
		}
		return eInput;
	}

	/**
	 * massage the output
	 * 
	 * @param outEl
	 * @param mashupMetaData
	 * @param uiContext
	 * @return Element
	 */
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// These defaults stay in place in summary mode, so there the container loop never stamps
		// ReceiptHeaderKey on a container.
		boolean hasOpenReceipt = false;
		String openReceiptHeaderKey = "";
		int numberOfReceipts = 0;

		String shipmentKey = (String) ISFMashupUtils
				.getAttributeFromUIContext(uiContext, "ShipmentKey", this, true);
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		if (cat.isVerboseEnabled()) {
			cat.verbose("eOutput in ISFGetContainersToReceiveService massageOutput:-"
					+ SCXmlUtil.getString(eOutput));
		}

		String isSummary = (String) ISFMashupUtils.getAttributeFromUIContext(
				uiContext, "isSummary", this, true);
		// Any value other than "Y", including null when isSummary was never sent, takes the full
		// path with the extra mashup calls.
		if (!"Y".equals(isSummary)) {
			Element shipmentDetailsOutPut = ISFReceivingUtils
					.getShipmentDetailsByShipmentKey(shipmentKey, uiContext);
			if (!SCUtil.isVoid(shipmentDetailsOutPut)) {
				SCXmlUtil.setAttribute(eOutput, "ShipmentNo",
						shipmentDetailsOutPut.getAttribute("ShipmentNo"));
				SCXmlUtil.setAttribute(eOutput, "DocumentType",
						shipmentDetailsOutPut.getAttribute("DocumentType"));
				SCXmlUtil.setAttribute(eOutput, "EnterpriseCode",
						shipmentDetailsOutPut.getAttribute("EnterpriseCode"));
			}

			// find if shipment has Open Receipt
			Element getReceiptListInput = SCXmlUtil.createDocument("Receipt")
					.getDocumentElement();
			getReceiptListInput.setAttribute("ShipmentKey", shipmentKey);

			Element getReceiptListOutput = (Element) SCUIMashupHelper
					.invokeMashup("isf.receiving.getReceiptListByShipmentKey",
							getReceiptListInput, uiContext);
			if (cat.isVerboseEnabled()) {
				cat.verbose("getReceiptListOutput is:-"
						+ SCXmlUtil.getString(getReceiptListOutput));
			}

			// getElementsByTagName matches Receipt elements at any depth, not just direct
			// children.
			NodeList receiptNL = getReceiptListOutput
					.getElementsByTagName("Receipt");

			if (receiptNL != null) {
				numberOfReceipts = receiptNL.getLength();

				// When several receipts are open, the last open one in document order wins; for
				// receipts A open, B closed, C open, the key of C is kept.
				for (int i = 0; i < numberOfReceipts; i++) {
					Element receipt = (Element) receiptNL.item(i);

					if (SCXmlUtil.getBooleanAttribute(receipt, "OpenReceiptFlag")) {
						hasOpenReceipt = true;
						openReceiptHeaderKey = SCXmlUtil.getAttribute(receipt,
								"ReceiptHeaderKey");
					}
				}
			}

			// HasOpenReceipt, OpenReceiptHeaderKey and TotalReceiptCount are set on the root only
			// in the non-summary branch.
			SCXmlUtil.setAttribute(eOutput, "HasOpenReceipt", hasOpenReceipt);
			SCXmlUtil.setAttribute(eOutput, "OpenReceiptHeaderKey",
					openReceiptHeaderKey);
			SCXmlUtil.setAttribute(eOutput, "TotalReceiptCount",
					numberOfReceipts);
		}

		// Nested Containers are matched too, and each one is processed in its own right.
		NodeList contNL = eOutput.getElementsByTagName("Container");

		if (!SCUtil.isVoid(contNL)) {
			for (int i = 0; i < contNL.getLength(); i++) {

				Element currentContainer = (Element) contNL.item(i);

				NodeList contDtlNL = currentContainer
						.getElementsByTagName("ContainerDetail");

				boolean isReceived = SCXmlUtil.getBooleanAttribute(
						currentContainer, "IsReceived");
				// Only received containers are linked to the open receipt; unreceived ones keep
				// whatever ReceiptHeaderKey they came with.
				if (isReceived && hasOpenReceipt
						&& openReceiptHeaderKey != null) {
					SCXmlUtil.setAttribute(currentContainer,
							"ReceiptHeaderKey", openReceiptHeaderKey);
				}

				// Sets drop duplicates among the details of a single container; they are rebuilt
				// for each container.
				Set<String> orderNumbers = new HashSet<String>();
				Set<String> dept = new HashSet<String>();
				boolean isInvRep = false;
				boolean isPick = false;
				boolean isSFS = false;

				for (int j = 0; j < contDtlNL.getLength(); j++) {

					Element contDtl = (Element) contDtlNL.item(j);
					Element shpLine = SCXmlUtil.getChildElement(contDtl,
							"ShipmentLine");
					// The department prefers DepartmentDisplayDesc and falls back to
					// DepartmentCode; a line with neither adds nothing.
					if (!SCUtil.isVoid(shpLine)) {
						if (!SCUtil.isVoid(shpLine
								.getAttribute("DepartmentDisplayDesc"))) {
							dept.add(shpLine
									.getAttribute("DepartmentDisplayDesc"));
						} else if (!SCUtil.isVoid(shpLine
								.getAttribute("DepartmentCode"))) {
							dept.add(shpLine.getAttribute("DepartmentCode"));
						}

						Element orderLine = SCXmlUtil.getChildElement(shpLine,
								"OrderLine");
						if (!SCUtil.isVoid(orderLine)) {
							Element chainedOL = SCXmlUtil.getChildElement(
									orderLine, "ChainedFromOrderLine");
							Element chainedOrder = SCXmlUtil.getChildElement(
									orderLine, "ChainedFromOrder");
							// Order numbers come from the ChainedFromOrder, not from the order
							// line itself.
							if (!SCUtil.isVoid(chainedOrder)) {
								orderNumbers.add(chainedOrder
										.getAttribute("OrderNo"));
							}
							// A chained line with DeliveryMethod PICK sets isPick, and any other
							// value, including empty, sets isSFS; an order line with no chained
							// line sets isInvRep.
							if (chainedOL != null && !SCUtil.isVoid(chainedOL)) {
								String delMethod = chainedOL
										.getAttribute("DeliveryMethod");
								if ("PICK".equals(delMethod)) {
									isPick = true;
								} else {
									isSFS = true;
								}

							} else {
								isInvRep = true;
							}
						}
					}
				}

				// set all order numbers
				String allOrderNos = orderNumbers.toString();
				// HashSet.toString gives "[A1, B2]", and the substring strips the brackets to "A1,
				// B2"; an empty set yields "". The order of the entries is not defined.
				currentContainer.setAttribute("AllOrders", allOrderNos
						.substring(1, allOrderNos.indexOf("]")));

				String allDept = dept.toString();
				currentContainer.setAttribute("AllDepartments", allDept
						.substring(1, allDept.indexOf("]")));

				// set the type
				String type = "";
				// For example, isInvRep with isPick gives MIXED, and isPick with isSFS but no
				// isInvRep gives MIXED_CHAINED. A container with no details, or none carrying an
				// OrderLine, falls through to INV.
				if (isInvRep && (isPick || isSFS)) {
					type = "MIXED";
				} else if (isPick && isSFS) {
					type = "MIXED_CHAINED";
				} else if (isPick) {
					type = "PICK";
				} else if (isSFS) {
					type = "SHP";
				} else {
					type = "INV";
				}
				currentContainer.setAttribute("Type", type);
			}
		}
		if (cat.isVerboseEnabled()) {
			cat.verbose("eOutput in massageOutput:-"
					+ SCXmlUtil.getString(eOutput));
		}
		return eOutput;
	}
}
