/*
 * Receives every listed container of a shipment in full and closes the receipt. The input step
 * moves DefaultDispositionCode, DocumentType, ShipmentKey and NoteText into the UI context and
 * strips all but ShipmentKey from the container-list input. The output step turns the returned
 * container list into two inputs: a receiveOrder input with one receipt line per container detail,
 * and a changeShipment input marking each container received. It then calls receiveOrder when
 * there are lines, changeShipment with the note added, and closeReceipt, and finally sets the
 * shipment key on the returned list.
 */
package com.ibm.isf.receiving.shipment.container.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFContainersListFullReceiving extends ISFBaseMashup {

	private static YFCLogCategory cat = YFCLogCategory
			.instance(ISFContainersListFullReceiving.class.getName());

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// extend standard implementation
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);

		if (cat.isVerboseEnabled())
			cat.verbose("eInput in massageInput:-" + SCXmlUtil.getString(eInput));

		// These values are needed only by massageOutput and its helper, which read them back from
		// the UI context; ShipmentKey stays on the input while the other three are removed.
		ISFMashupUtils.addAttributeToUIContext(uiContext,
				"DefaultDispositionCode", this,
				SCXmlUtil.getAttribute(eInput, "DefaultDispositionCode"));
		ISFMashupUtils.addAttributeToUIContext(uiContext, "DocumentType", this,
				SCXmlUtil.getAttribute(eInput, "DocumentType"));
		ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this,
				SCXmlUtil.getAttribute(eInput, "ShipmentKey"));
		ISFMashupUtils.addAttributeToUIContext(uiContext, "NoteText", this,
				SCXmlUtil.getAttribute(eInput, "NoteText"));

		eInput.removeAttribute("DocumentType");
		eInput.removeAttribute("DefaultDispositionCode");
		eInput.removeAttribute("NoteText");

		return eInput;
	}

	/**
	 * Fills the two empty documents passed in instead of returning new ones. Each ContainerDetail
	 * becomes a ReceiptLine carrying its shipment line's item, key and unit of measure, along with
	 * the detail's quantity, the default disposition code, and the container's ContainerScm as
	 * CaseId. Each Container becomes a changeShipment entry with IsReceived Y.
	 */
	private void formInputToReceiveOrderAPI(SCUIContext uiContext, Element getContListOutput, String shpKey, Element receiveOrderInput, Element changeShipmentInput) {

		String defDispCode = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "DefaultDispositionCode", this);
		String docType = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "DocumentType", this);
		
		receiveOrderInput.setAttribute("ShipmentKey", shpKey);
		receiveOrderInput.setAttribute("DocumentType", docType);
		Element receiptLines = SCXmlUtil.createChild(receiveOrderInput,
				"ReceiptLines");

		changeShipmentInput.setAttribute("ShipmentKey", shpKey);
		Element containersInput = SCXmlUtil.createChild(changeShipmentInput,
				"Containers");

		NodeList contNL = getContListOutput.getElementsByTagName("Container");

		for (int i = 0; i < contNL.getLength(); i++) {

			Element container = (Element) contNL.item(i);
			NodeList contDtlNL = container
					.getElementsByTagName("ContainerDetail");
			Element contInput = SCXmlUtil.createChild(containersInput,
					"Container");
			contInput.setAttribute("ShipmentContainerKey",
					container.getAttribute("ShipmentContainerKey"));
			contInput.setAttribute("IsReceived", "Y");

			Element contDtl = null;
			Element shpLine = null;
			for (int j = 0; j < contDtlNL.getLength(); j++) {
				contDtl = (Element) contDtlNL.item(j);
				shpLine = SCXmlUtil.getChildElement(contDtl, "ShipmentLine");
				// The quantity comes from the container detail, not the shipment line, so a
				// shipment line split over two containers gets two receipt lines.
				double qty = SCXmlUtil.getDoubleAttribute(contDtl, "Quantity");

				Element recLine = SCXmlUtil.createChild(receiptLines,
						"ReceiptLine");
				recLine.setAttribute("ItemID", shpLine.getAttribute("ItemID"));
				recLine.setAttribute("ShipmentLineKey",
						shpLine.getAttribute("ShipmentLineKey"));
				recLine.setAttribute("UnitOfMeasure",
						shpLine.getAttribute("UnitOfMeasure"));
				recLine.setAttribute("DispositionCode", defDispCode);
				SCXmlUtil.setAttribute(recLine, "Quantity", qty);
				recLine.setAttribute("CaseId",
						container.getAttribute("ContainerScm"));
				recLine.setAttribute("ShipmentContainerKey",
						container.getAttribute("ShipmentContainerKey"));
			}
		}
		if (cat.isVerboseEnabled())
			cat.verbose("receiveOrderInput in formInputToReceiveOrderAPI:-"
					+ SCXmlUtil.getString(receiveOrderInput));

		NodeList changeShipmentInputContNL = containersInput
				.getElementsByTagName("Container");

		// With no containers, the empty Containers element is dropped, leaving changeShipment with
		// only the shipment key and, later, the note.
		if (changeShipmentInputContNL.getLength() == 0)
			changeShipmentInput.removeChild(containersInput);

		if (cat.isVerboseEnabled())
			cat.verbose("changeShipmentInput in formInputToReceiveOrderAPI:-"
					+ SCXmlUtil.getString(changeShipmentInput));
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// extend standard implementation
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		if (cat.isVerboseEnabled())
			cat.verbose("eOutput in massageOutput:-"
					+ SCXmlUtil.getString(eOutput));

		String shpKey = (String) ISFMashupUtils.getAttributeFromUIContext(
				uiContext, "ShipmentKey", this);
		String shpNoteText = (String) ISFMashupUtils.getAttributeFromUIContext(
				uiContext, "NoteText", this);

		Element receiveOrderInput = SCXmlUtil.createDocument("Receipt")
				.getDocumentElement();
		Element changeShipmentInput = SCXmlUtil.createDocument("Shipment")
				.getDocumentElement();

		formInputToReceiveOrderAPI(uiContext, eOutput, shpKey,
				receiveOrderInput, changeShipmentInput);

		Element receiveOrderOutput = null;
		// receiveOrder runs only when at least one receipt line was built.
		if (receiveOrderInput.getElementsByTagName("ReceiptLine").getLength() > 0) {
			// Receive order
			receiveOrderOutput = (Element) SCUIMashupHelper.invokeMashup(
					"isf.receiving.receiveOrderForFullReceiving", receiveOrderInput,
					uiContext);
		} else {
			// nothing to receive, but the receipt still needs to be closed
			receiveOrderOutput = receiveOrderInput;
			// The Receipt input itself is then passed to closeReceipt. Its first child, the empty
			// ReceiptLines element created by the helper, is removed, so only ShipmentKey and
			// DocumentType remain.
			receiveOrderOutput.removeChild(receiveOrderOutput.getFirstChild());
		}

		// Add note
		Element note = SCXmlUtil.createChild(
				SCXmlUtil.createChild(changeShipmentInput, "Notes"), "Note");
		// The note is added to the changeShipment input in every case, whether or not any
		// containers were listed.
		note.setAttribute("NoteText", shpNoteText);

		if (cat.isVerboseEnabled())
			cat.verbose("changeShipmentInput in massageOutput:-"
					+ SCXmlUtil.getString(changeShipmentInput));

		// Change shipment
		Element changeShipmentOutput = (Element) SCUIMashupHelper
				.invokeMashup("isf.receiving.changeShipmentForFullReceiving", changeShipmentInput,
						uiContext);
		if (cat.isVerboseEnabled()) {
			cat.verbose("changeShipmentOutput in massageOutput:-"
					+ SCXmlUtil.getString(changeShipmentOutput));
			cat.verbose("receiveOrderOutput in massageOutput:-"
					+ SCXmlUtil.getString(receiveOrderOutput));
		} 
		// closeReceipt runs after changeShipment and is given either the receiveOrder output or
		// the stripped Receipt input.
		SCUIMashupHelper.invokeMashup("isf.receiving.closeReceipt",
				receiveOrderOutput, uiContext);
		// The shipment key saved in massageInput is set on the returned list.
		eOutput.setAttribute("ShipmentKey", shpKey);
		if (cat.isVerboseEnabled())
			cat.verbose("eOutput in massageOutput:-"
					+ SCXmlUtil.getString(eOutput));
		return eOutput;
	}

}
