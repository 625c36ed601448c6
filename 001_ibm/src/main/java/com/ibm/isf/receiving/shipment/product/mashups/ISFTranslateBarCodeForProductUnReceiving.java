/*
 * Reverses the receipt of a serial-tracked product identified by a scanned barcode. massageInput
 * moves ReceiptHeaderKey from the request into the UI context under this mashup instance, and
 * massageOutput reads it back after the translation call, so both must run on the same context in
 * that order. The output must hold exactly one Translation whose item info carries a
 * SIMSerialDetail. That serial is looked up with ISFReceivingUtils.getReceiptLineListBySerialNo.
 * Each matching receipt line on the saved receipt is unreceived, and a match on any other receipt
 * raises an error.
 */
package com.ibm.isf.receiving.shipment.product.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.receiving.shipment.utils.ISFReceivingUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Input attributes:  ReceiptHeaderKey
 */
public class ISFTranslateBarCodeForProductUnReceiving extends ISFBaseMashup {

	private static YFCLogCategory cat = YFCLogCategory
			.instance(ISFTranslateBarCodeForProductUnReceiving.class.getName());

	@Override
	public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(eInput)) {
			return null;
		}
		
		ISFMashupUtils.addAttributeToUIContext(uiContext, "ReceiptHeaderKey", this, SCXmlUtil.getAttribute(eInput, "ReceiptHeaderKey"));
		
		// The key is removed after being saved, so the translation call does not receive it.
		eInput.removeAttribute("ReceiptHeaderKey");

		if (cat.isVerboseEnabled()) {
			cat.verbose("Mashup input is: " + SCXmlUtil.getString(eInput));
		}

		return eInput;
	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(eOutput)) {
			return null;
		}
	
		// Throw an informative error if barcode translation fails
		NodeList translationList = outEl.getElementsByTagName("Translation");
		// The count is taken over the raw outEl at any depth; zero matches and more than one match
		// raise different error codes.
		if (SCUIUtils.isVoid(translationList)
				|| (translationList.getLength() == 0)) {
			ISFMashupUtils.throwError("ApiError_NoProductBarcodeTranslation", "Product not found.");
		} 
		else if (translationList.getLength() > 1) {
			ISFMashupUtils.throwError("ApiError_MultipleProductBarcodeTranslation", 
					"Scanned barcode returned multiple data translations.");
		}
		String serialNumberToUnReceive = null;

		// get serial detail level, serial List (may be more than one per single serial scan), and qty fields
		Element itemContextualInfo = SCXmlUtil.getChildElement((Element) translationList.item(0), "ItemContextualInfo");
		if (!SCUtil.isVoid(itemContextualInfo)) {
			// Only direct children are checked here, and a SIMSerialDetail takes priority: its
			// lower-case serialNo is the serial to unreceive.
			Element simSerialDetail = SCXmlUtil.getChildElement(itemContextualInfo, "SIMSerialDetail");
			if (!SCUtil.isVoid(simSerialDetail)) {
				serialNumberToUnReceive = SCXmlUtil.getAttribute(simSerialDetail, "serialNo");
			} else {
				// Serial tracked barcode was not already received if
				// serialnumber is empty and throw an error.
				Element serialDetail = SCXmlUtil.getChildElement(itemContextualInfo, "SerialDetail");
				// A SerialDetail without a SIMSerialDetail means the serial is known but has no
				// receipt record yet.
				if (!SCUtil.isVoid(serialDetail)) {
					String serialNo = SCXmlUtil.getAttribute(serialDetail, "SerialNo");
					if (serialNo != null) {
						ISFMashupUtils.throwError("ApiError_ProductNotYetReceived", 
								"Scanned product is not yet received: " + serialNo);
					}
				}
			}
		}
		// Reached when there was no ItemContextualInfo or no SIMSerialDetail serial; a
		// SerialDetail with no SerialNo also ends here.
		if (SCUtil.isVoid(serialNumberToUnReceive)){
			ISFMashupUtils.throwError("ApiError_NoProductBarcodeTranslation", "Product serial number not found.");
		}
	
		String receiptHeaderKeyToUnreceive = (String) ISFMashupUtils
				.getAttributeFromUIContext(uiContext, "ReceiptHeaderKey", this);
		
		// The lookup is by serial number alone, across receipts; the loop below then checks which
		// receipt each line belongs to.
		Element existingReceiptLineList = ISFReceivingUtils
				.getReceiptLineListBySerialNo(serialNumberToUnReceive,
						uiContext);

		if (!SCUIUtils.isVoid(existingReceiptLineList)) {
			ArrayList<Element> receiptLineList = SCXmlUtil.getChildren(
					existingReceiptLineList, "ReceiptLine");
			for (int i = 0; i < receiptLineList.size(); i++) {
				Element existingReceiptLine = receiptLineList.get(i);
				String existingSerialNo = SCXmlUtil.getAttribute(
						existingReceiptLine, "SerialNo");
				String existingReceiptHeaderKey = SCXmlUtil.getAttribute(
						existingReceiptLine, "ReceiptHeaderKey");
				// Lines returned for other serials are skipped, and each match on the saved
				// receipt gets its own unreceive call.
				if (serialNumberToUnReceive.equals(existingSerialNo)) {
					// If the receipt line with the scanned serial number belongs
					// to this receipt, unreceive that receipt line.
					// Else throw an error.
					if (existingReceiptHeaderKey
							.equals(receiptHeaderKeyToUnreceive)) {
						// The line key together with the matching receipt header key identifies
						// exactly which receipt line is unreceived.
						String receiptLineKey = SCXmlUtil.getAttribute(
								existingReceiptLine, "ReceiptLineKey");
						Element eUnReceiveOrderOutput = ISFReceivingUtils
								.unReceiveOrderByItemSerial(
										existingReceiptHeaderKey,
										receiptLineKey, uiContext);
						// SerialNo is stamped on the output only when the unreceive call returns
						// null; a non-null result leaves the output unchanged.
						if (eUnReceiveOrderOutput == null) {
							eOutput.setAttribute("SerialNo", existingSerialNo);
						}
					} else {
						// A match on a different receipt raises an error carrying that receipt's
						// key instead of unreceiving it.
						ISFMashupUtils.throwError("ApiError_ProductReceivedInAnotherReceipt", 
								"Product was received in another receipt: " + existingReceiptHeaderKey);
					}
				}
			}
		}

		if (cat.isVerboseEnabled()) {
			cat.verbose("eOutput is:-" + SCXmlUtil.getString(eOutput));
		}


		return eOutput;
	}
}
