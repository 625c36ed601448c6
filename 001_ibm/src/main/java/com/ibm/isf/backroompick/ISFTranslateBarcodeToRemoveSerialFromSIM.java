/*
 * Resolves a scanned barcode to a single serial and undoes that serial's pick or deposit on the
 * REST task it was recorded against. massageInput saves the request's ShipmentContextualInfo child
 * in the UI context under this mashup and removes it from the request. massageOutput then takes
 * the serial from the barcode translation result, or falls back to a serial lookup by the raw
 * barcode. It reads the saved context back, builds the undo URL and body from it, and imports the
 * updated task into the output. massageOutput depends on massageInput having run first for the
 * same context.
 */
package com.ibm.isf.backroompick;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFTranslateBarcodeToRemoveSerialFromSIM extends ISFBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory.instance(ISFTranslateBarcodeToRemoveSerialFromSIM.class
			.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The verbose check stops SCXmlUtil.getString from serialising the whole input when
		// verbose logging is off.
		if (logger.isVerboseEnabled()) {
			logger.verbose("=====Inside ISFTranslateBarcodeToRemoveSerial massageInput"
					+ SCXmlUtil.getString(inputEl));
		}
		// Removing shipment contextual Info, will get back in massageOutput to
		// query this data from uiContext
		Element shipmentCtxInfo = SCXmlUtil.getChildElement(inputEl, "ShipmentContextualInfo");
		// The element is stored under this mashup instance so massageOutput can read it back; the
		// key string must match the one used there.
		ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentContextualInfo", this, shipmentCtxInfo);
		// Removed only after it is stored, so the request sent on no longer carries the shipment
		// context.
		inputEl.removeChild(shipmentCtxInfo);
		return inputEl;
	}

	/**
	 * Gets the serial from the barcode translation output
	 * (ItemContextualInfo/SIMSerialDetail). If no translation is found, the
	 * serial is fetched with getSerialWithGET. The serial is then removed from
	 * the SIM task and the resulting task output is imported into the output.
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if (logger.isVerboseEnabled()) {
			logger.verbose("=====Inside ISFTranslateBarcodeToRemoveSerial massageOutput");
		}
		Element translation = null;
		Element serialDetail = null;

		Element translations = SCXmlUtil.getChildElement(outEl, "Translations");
		// TotalNumberOfRecords chooses the path: 0 falls back to getSerialWithGET using the raw
		// barcode, more than 1 is ambiguous and reported as YCD00064, and exactly 1 reads
		// SIMSerialDetail under the single Translation.
		int numTransLation = SCXmlUtil.getIntAttribute(translations, "TotalNumberOfRecords");
		if (numTransLation == 0) {
			serialDetail = getSerialWithGET(outEl, uiContext);
		} else if (numTransLation > 1) {
			ISFMashupUtils.throwError("YCD00064", "Scanned barcode returned multiple data translations.");
		} else {
			translation = SCXmlUtil.getChildElement(translations, "Translation");
			Element itemCtxInfo = SCXmlUtil.getChildElement(translation, "ItemContextualInfo");
			serialDetail = SCXmlUtil.getChildElement(itemCtxInfo, "SIMSerialDetail");
		}
		// Reads back the element that massageInput stored under the same key and instance.
		Element shpContextualInfo = (Element) ISFMashupUtils.getAttributeFromUIContext(uiContext,
				"ShipmentContextualInfo", this, true);
		Element pickTaskOutput = removeSerialFromSIM(shpContextualInfo, serialDetail, uiContext);
		// The reply from the undo call is added to the translation output, so the caller gets the
		// updated task along with it.
		SCXmlUtil.importElement(outEl, pickTaskOutput);
		if (logger.isVerboseEnabled()) {
			logger.verbose("outEl ========" + SCXmlUtil.getString(outEl));
		}
		return outEl;
	}

	/**
	 * Remove the serial from serial list that was added to the pick
	 */
	private Element removeSerialFromSIM(Element shpContextualInfo, Element serialDetail, SCUIContext uiContext) {
		// The body carries the serial's serialNo as the text of a serials child. It also carries a
		// location attribute, and the mode decides which one.
		String relativeUrl = getRestAPIEndPoint(shpContextualInfo);
		Element postInput = SCXmlUtil.createDocument("Input").getDocumentElement();
		SCXmlUtil.createChild(postInput, "serials").setTextContent(serialDetail.getAttribute("serialNo"));
		// The mode match is case-sensitive, as it is in getRestAPIEndPoint. Any mode other than
		// exactly DEPOSIT sends sourceLocationId.
		if ("DEPOSIT".equals(shpContextualInfo.getAttribute("mode"))) {
			SCXmlUtil.setAttribute(postInput, "targetLocationId",
					shpContextualInfo.getAttribute("targetLocationId"));
		} else {
			SCXmlUtil.setAttribute(postInput, "sourceLocationId",
					shpContextualInfo.getAttribute("sourceLocationId"));
		}
		if (logger.isVerboseEnabled()) {
			logger.verbose("========relativeUrl is" + relativeUrl);
			logger.verbose("========Input is" + SCXmlUtil.getString(postInput));
			logger.verbose("=======undoMashupId" + shpContextualInfo.getAttribute("undoMashupId"));
		}
		Element pickTaskAfterUpdate = ISFSIMUtils.postReqToSim(uiContext, relativeUrl, postInput,
				shpContextualInfo.getAttribute("undoMashupId"));
		if (logger.isVerboseEnabled()) {
			logger.verbose("========Output is" + SCXmlUtil.getString(pickTaskAfterUpdate));
		}
		// A void reply is reported as YCD00001. Otherwise stampDisplaySerial is applied with an
		// empty value before the task is returned.
		if (SCUtil.isVoid(pickTaskAfterUpdate)) {
			ISFMashupUtils.throwError("YCD00001", "Issue with calling SIM update pick task.");
		} else {
			ISFSIMUtils.stampDisplaySerial(pickTaskAfterUpdate, "");
		}
		return pickTaskAfterUpdate;
	}

	/**
	 * The entity match ignores case, and any entity other than moveRequest or putawayTask keeps
	 * the pick-request URL. Example: entity putawayTask, taskId T1 and mode DEPOSIT give
	 * putaway-tasks/T1/undo-deposit. With mode PICK the same input gives
	 * putaway-tasks/T1/undo-pick.
	 */
	private String getRestAPIEndPoint(Element shpContextualInfo) {

		String relativeUrl = "pick-requests/" + shpContextualInfo.getAttribute("pickRequestId") + "/pick-tasks/"
				+ shpContextualInfo.getAttribute("taskId") + "/undo-pick";
		if ("moveRequest".equalsIgnoreCase(shpContextualInfo.getAttribute("entity"))) {
			relativeUrl = "move-requests/" + shpContextualInfo.getAttribute("moveRequestId") + "/move-tasks/"
					+ shpContextualInfo.getAttribute("taskId");
			if ("DEPOSIT".equals(shpContextualInfo.getAttribute("mode"))) {
				relativeUrl += "/undo-deposit";
			} else {
				relativeUrl += "/undo-pick";
			}
		} else if ("putawayTask".equalsIgnoreCase(shpContextualInfo.getAttribute("entity"))) {
			relativeUrl = "putaway-tasks/" + shpContextualInfo.getAttribute("taskId");
			if ("DEPOSIT".equals(shpContextualInfo.getAttribute("mode"))) {
				relativeUrl += "/undo-deposit";
			} else {
				relativeUrl += "/undo-pick";
			}
		}

		return relativeUrl;
	}

	/**
	 * If the barcode translation returns no result, try to get the serial
	 * with the get serial api
	 */
	private Element getSerialWithGET(Element outEl, SCUIContext uiContext) {
		logger.debug("Translation not found. Getting serials with GET call");
		// BarCodeData from the translation output goes into the path exactly as scanned.
		String relativeUrl = "inventory/serials/" + outEl.getAttribute("BarCodeData");
		logger.debug("=====relativeUrl=" + relativeUrl);
		Element serialArray = ISFSIMUtils.getEntityFromSim(uiContext, relativeUrl, "isf.common.getSerial");
		if (logger.isVerboseEnabled()) {
			logger.verbose("=====output=" + SCXmlUtil.getString(serialArray));
		}
		if (SCUtil.isVoid(serialArray)) {
			ISFMashupUtils.throwError("YCD00063", "Invalid barcode data scanned.");
		}
		// getElementsByTagName searches all descendants, so serials elements at any depth are
		// counted.
		NodeList serialNL = serialArray.getElementsByTagName("serials");
		int numSerials = serialNL.getLength();
		// No match is reported as YCD00063 and more than one as YCD00064. Only exactly one match
		// is returned.
		if (numSerials == 0) {
			ISFMashupUtils.throwError("YCD00063", "Invalid barcode scanned.");
		} else if (numSerials <= 1) {
			return (Element) serialNL.item(0);
		} else {
			ISFMashupUtils.throwError("YCD00064", "Scanned barcode returned multiple data translations.");
		}
		return null;
	}

}
