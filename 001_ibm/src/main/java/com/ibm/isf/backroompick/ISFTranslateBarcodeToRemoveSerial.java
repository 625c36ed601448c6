/*
 * Undoes the pick of one serial on a shipment line when that serial is scanned. massageInput moves
 * ShipmentContextualInfo from the request into the UI context, so it must run before
 * massageOutput, which reads it back. massageOutput resolves the barcode to a SIM serial, using
 * either the single translation's item context or, when nothing was translated, a SIM serial GET
 * on the raw barcode. It then builds a Shipment document with an undo-pick line action and a
 * Delete serial action, sends it through the updatePickedQuantity mashup, and appends the result
 * to the output.
 */
package com.ibm.isf.backroompick;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFTranslateBarcodeToRemoveSerial extends ISFBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory
			.instance(ISFTranslateBarcodeToRemoveSerial.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if (logger.isVerboseEnabled()) {
			logger.verbose("=====Inside ISFTranslateBarcodeToRemoveSerial massageInput");
		}
		// The stored element supplies ShipmentKey, pickRequestId, ShipmentLineKey,
		// BackroomPickedQty, taskId and sourceLocationId to removeSerialFromShipment.
		Element shipmentCtxInfo = SCXmlUtil.getChildElement(inputEl, "ShipmentContextualInfo");
		ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentContextualInfo", this, shipmentCtxInfo);
		// Removing the child keeps these shipment fields out of the barcode translation request.
		inputEl.removeChild(shipmentCtxInfo);
		
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if (logger.isVerboseEnabled()) {
			logger.verbose("=====Inside ISFTranslateBarcodeToRemoveSerial massageOutput");
		}
		Element translation = null;
		Element serialDetail = null;
		Element translations = SCXmlUtil.getChildElement(outEl, "Translations");
		// The count is read from TotalNumberOfRecords. A count of 0 falls back to the SIM serial
		// lookup, 1 takes SIMSerialDetail from the translation, and more than one gives YCD00064.
		int numTransLation = SCXmlUtil.getIntAttribute(translations, "TotalNumberOfRecords");
		if (numTransLation == 0) {
			serialDetail = getSerialWithGET(outEl,uiContext);
		} else if (numTransLation > 1) {
			ISFMashupUtils.throwError("YCD00064", "Scanned barcode returned multiple data translations.");
		} else {
			translation = SCXmlUtil.getChildElement(translations, "Translation");
			Element itemCtxInfo = SCXmlUtil.getChildElement(translation, "ItemContextualInfo");
			// Either source must supply a serialNo attribute, which is the only field
			// removeSerialFromShipment reads from serialDetail.
			serialDetail = SCXmlUtil.getChildElement(itemCtxInfo, "SIMSerialDetail");
		}
		Element shpContextualInfo = (Element) ISFMashupUtils.getAttributeFromUIContext(uiContext,"ShipmentContextualInfo", this, true);
		Element changeShipmentOutput = removeSerialFromShipment(shpContextualInfo,serialDetail,uiContext);
		SCXmlUtil.importElement(outEl, changeShipmentOutput);

		if (logger.isVerboseEnabled()) {
			logger.verbose("outEl ========" + SCXmlUtil.getString(outEl));
		}
		return outEl;
	}

	private Element removeSerialFromShipment(Element shpContextualInfo,
			Element serialDetail, SCUIContext uiContext) {
		
		//prepare the input to undo the pick of the scanned serial on the shipment line
		Element shipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		// Every shipment and line field is copied from the context stored by massageInput; only
		// the serial number comes from the scan.
		shipmentInput.setAttribute("ShipmentKey", shpContextualInfo.getAttribute("ShipmentKey"));
		shipmentInput.setAttribute("pickRequestId", shpContextualInfo.getAttribute("pickRequestId"));
		Element shipmentLine = SCXmlUtil.createChild(SCXmlUtil.createChild(shipmentInput, "ShipmentLines"), "ShipmentLine");
		shipmentLine.setAttribute("ShipmentLineKey", shpContextualInfo.getAttribute("ShipmentLineKey"));
		shipmentLine.setAttribute("BackroomPickedQty", shpContextualInfo.getAttribute("BackroomPickedQty"));
		shipmentLine.setAttribute("taskId", shpContextualInfo.getAttribute("taskId"));
		shipmentLine.setAttribute("sourceLocationId", shpContextualInfo.getAttribute("sourceLocationId"));
		// The line-level undo-pick action and the serial-level Delete action are sent together in
		// one request.
		shipmentLine.setAttribute("Action", "undo-pick");
		Element shpTagSerial = SCXmlUtil.createChild(SCXmlUtil.createChild(shipmentLine, "ShipmentTagSerials"), "ShipmentTagSerial");
		shpTagSerial.setAttribute("SerialNo", serialDetail.getAttribute("serialNo"));
		shpTagSerial.setAttribute("Action", "Delete");
	
		if(logger.isVerboseEnabled()) {
			logger.verbose("Input to service ========" + SCXmlUtil.getString(shipmentInput));
		}
		//mashup call to update the picked quantity
		Element serviceOutput = (Element) SCUIMashupHelper.invokeMashup("isf.backroompick.pick-order.updatePickedQuantity", shipmentInput, uiContext);
		if(logger.isVerboseEnabled()) {
			logger.verbose("Output of service ========" + SCXmlUtil.getString(serviceOutput));
		}
		return serviceOutput;
	}

	/**
	 * Sends a GET to inventory/serials/<BarCodeData>; for example, barcode SN1 gives
	 * inventory/serials/SN1. Exactly one serials element is expected: an empty response or none
	 * gives YCD00063, and two or more give YCD00064.
	 */
	private Element getSerialWithGET(Element outEl, SCUIContext uiContext) {
		logger.debug("Translation not found. Getting serials with GET call");
		String relativeUrl = "inventory/serials/" + outEl.getAttribute("BarCodeData");
		logger.debug("=====relativeUrl=" + relativeUrl);
		Element serialArray = ISFSIMUtils.getEntityFromSim(uiContext, relativeUrl, "isf.backroompick.pick-order.getSerial");
		if(logger.isVerboseEnabled()) {
			logger.verbose("=====output=" + SCXmlUtil.getString(serialArray));
		}
		if (SCUtil.isVoid(serialArray)) {
			ISFMashupUtils.throwError("YCD00063", "Invalid barcode data scanned.");
		}
		NodeList serialNL = serialArray.getElementsByTagName("serials");
		int numSerials = serialNL.getLength();
		if (numSerials == 0) {
			ISFMashupUtils.throwError("YCD00063", "Invalid barcode scanned.");
		} else if (numSerials > 1) {
			ISFMashupUtils.throwError("YCD00064", "Scanned barcode returned multiple data translations.");
		} else {
			return (Element) serialNL.item(0);
		}
		return null;
 	}
}
