/*
 * Builds the container list shown while receiving against one receipt. massageInput must run
 * first: it records ReceiptHeaderKey and the optional ShipmentKey in instance fields that
 * massageOutput later reads. massageOutput collects the CaseIds of the receipt lines in its own
 * output and resolves the shipment key from the receipt summary when none was given. It then
 * fetches the shipment's containers through another mashup, marks each one modifiable or not,
 * stamps the ShipmentNo, and returns that container list instead of its own output.
 */
package com.ibm.isf.receiving.shipment.container.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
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

public class ISFGetContainerListForReceipt extends ISFBaseMashup {
	private static YFCLogCategory cat = YFCLogCategory
			.instance(ISFGetContainerListForReceipt.class.getName());

	/**
	 * Per-request state written by massageInput and read by massageOutput; massageOutput may also
	 * fill shipmentKey, and that value stays until the next resetData.
	 */
	private String receiptHeaderKey = null;
	private String shipmentKey = null;

	public void resetData() {
		this.receiptHeaderKey = null;
		this.shipmentKey = null;
	}

	@Override
	public Element massageInput(final Element inEl, final SCUIMashupMetaData mashupMetaData,
			final SCUIContext uiContext) {

		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		// Without a ReceiptHeaderKey the input is dropped by returning null, and the fields keep
		// whatever an earlier call left in them.
		if (SCUtil.isVoid(eInput) || !eInput.hasAttribute("ReceiptHeaderKey")) {
			return null;
		} else {
			// Clears both keys first so a ShipmentKey from a previous request cannot carry over
			// into one that omits it.
			this.resetData();
			if (eInput.hasAttribute("ReceiptHeaderKey")) {
				this.receiptHeaderKey = SCXmlUtil.getAttribute(eInput,
						"ReceiptHeaderKey");
			}
			if (eInput.hasAttribute("ShipmentKey")) {
				this.shipmentKey = SCXmlUtil.getAttribute(eInput,
						"ShipmentKey");
			}
			return eInput;
		}
	}

	@Override
	public Element massageOutput(final Element outEl, final SCUIMashupMetaData mashupMetaData,
			final SCUIContext uiContext) {

		boolean isReceiptOpen = false;
		Set<String> containerIds = new HashSet<String>();

		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		if (cat.isVerboseEnabled()) {
			cat.verbose("eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));
		}

		// iterate over all receipt line ele and add case id
		NodeList  receiptLines = eOutput .getElementsByTagName("ReceiptLine");
		// These CaseIds are the containers already on this receipt; they are matched below against
		// each container's ContainerScm.
		for(int i=0;i<receiptLines.getLength();i++) {
			Element recptLnEle=(Element) receiptLines.item(i);
			containerIds.add(recptLnEle.getAttribute("CaseId"));
		}

		// With no ShipmentKey in the input, the shipment is found through the receipt summary of
		// the stored receipt header key.
		if (shipmentKey == null) {
			Element getReceiptSummaryInput = SCXmlUtil.createDocument("Receipt")
					.getDocumentElement();
			getReceiptSummaryInput.setAttribute("ReceiptHeaderKey", receiptHeaderKey);
			Element getReceiptSummaryOutput = (Element) SCUIMashupHelper.invokeMashup(
					"isf.receiving.getReceiptSummary", getReceiptSummaryInput, uiContext);

			shipmentKey = getReceiptSummaryOutput.getAttribute("ShipmentKey");
		}

		Element getContainersInput = SCXmlUtil.createDocument("Container").getDocumentElement();
		getContainersInput.setAttribute("ShipmentKey", shipmentKey);
		Element getContainersOutput = (Element) SCUIMashupHelper.invokeMashup(
				"isf.receiving.getShipmentContainerList", getContainersInput, uiContext);

		boolean hasOpenReceipt = false;
		String openReceiptFlag = getContainersOutput .getAttribute("HasOpenReceipt");
		// HasOpenReceipt counts as true only for an exact "Y".
		if (openReceiptFlag != null && openReceiptFlag.equals("Y")) {
			hasOpenReceipt = true;
		}

		// check if we are receiving for the open receipt
		if (hasOpenReceipt) {
			String openReceiptHeaderKey = getContainersOutput
					.getAttribute("OpenReceiptHeaderKey");
			// The receipt counts as open only when the shipment's open receipt is the very receipt
			// being worked on.
			if (openReceiptHeaderKey.equals(receiptHeaderKey)) {
				isReceiptOpen = true;
			}
		}


		NodeList containersList = getContainersOutput.getElementsByTagName("Container");
		for (int i = 0; i < containersList.getLength(); i++) {

			Element container = (Element) containersList.item(i);
			String isReceivedStr = container.getAttribute("IsReceived");
			boolean isReceived = false;
			if (isReceivedStr.equalsIgnoreCase("Y")) {
				isReceived = true;
			}

			// Unreceived containers are always modifiable. A received container is modifiable only
			// if the receipt is open and its ContainerScm is among this receipt's CaseIds. For
			// example, received container C1 on an open receipt whose lines have CaseId C1 gives
			// "true", while a received C2 not on those lines gives "false".
			String isModifiable = "false";
			if (!isReceived) {
				isModifiable = "true";
			} else {
				if (isReceiptOpen) {
					String containerId = container.getAttribute("ContainerScm");
					if (containerIds.contains(containerId)) {
						isModifiable = "true";
					}
				}
			}

			container.setAttribute("isModifiable", isModifiable + "");
		}

		Element shipmentDetailsOutPut = ISFReceivingUtils.getShipmentDetailsByShipmentKey(
				shipmentKey, uiContext);

		if (!SCUtil.isVoid(shipmentDetailsOutPut)) {
			String shipmentNo = shipmentDetailsOutPut
					.getAttribute("ShipmentNo");
			SCXmlUtil.setAttribute(getContainersOutput, "ShipmentNo",
					shipmentNo);
		}

		if (cat.isVerboseEnabled()) {
			cat.verbose("eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));
			cat.verbose("REturning from massageOutput:-"
					+ SCXmlUtil.getString(getContainersOutput));
		}

		// The caller gets the container list from the second mashup, not eOutput, which only
		// supplied the CaseIds.
		return getContainersOutput;
	}
}
