/*
 * Removes one scanned serial from the shipment container detail held in the screen context.
 * massageInput stores the ShipmentContextualInfo element in the UI context, and massageOutput
 * reads it back, so the two must run in that order on the same context. massageOutput turns the
 * barcode into exactly one serial, either from the single data translation in the output or from
 * an inventory serials GET. It then confirms the serial sits in the context's container detail and
 * sends a change-shipment request that unpacks it. Finally it refreshes shipment status and
 * appends the re-read container detail to the output.
 */
package com.ibm.isf.outboundShipment.containerPack;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.ibm.isf.outboundShipment.common.ISFShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFTranslateBarcodeToRemoveSerial extends ISFBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory.instance(ISFTranslateBarcodeToRemoveSerial.class.getName());

	/***
	 * :::::::Scenarios Handled:::::::
	 * 1. Data translation available.
	 * 2. No data translations available. go for serial GET call
	 * 3. Multiple data translations available.
	 * 4. No serial available with scanned barcode
	 */
	
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if (logger.isVerboseEnabled()) {
			logger.verbose("=====Inside ISFTranslateBarcodeToRemoveSerial massageInput" + SCXmlUtil.getString(inputEl));
		}
		//Input will have data from ShipmentContextualInfo element as well. move it to context and remove from input
		Element shipmentCtxInfo = SCXmlUtil.getChildElement(inputEl, "ShipmentContextualInfo");
		// The stored element carries ShipmentKey, ShipmentContainerKey and ContainerDetailsKey,
		// which massageOutput and every helper below read back.
		ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentContextualInfo", this, shipmentCtxInfo);		
		// Removing it keeps the contextual data out of the input that is passed on to the mashup.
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
		// The translation count picks the path. Zero sends the raw BarCodeData to an inventory
		// GET, more than one is reported as an error, and exactly one takes
		// ItemContextualInfo/SIMSerialDetail from the single Translation.
		int numTransLation = SCXmlUtil.getIntAttribute(translations,"TotalNumberOfRecords");
		if(numTransLation == 0){			
			//Scan. No data translation for barcode
			serialDetail = getSerialWithGET(outEl, uiContext);
		} else if(numTransLation > 1){
			//Can't perform unpack as multiple data translations found
			ISFMashupUtils.throwError("YCD00064", "Scanned barcode returned multiple data translations.");			
		} else{
			//Scan. Data translation found for barcode
			translation = SCXmlUtil.getChildElement(translations, "Translation");		
			Element itemCtxInfo = SCXmlUtil.getChildElement(translation, "ItemContextualInfo");
			serialDetail = SCXmlUtil.getChildElement(itemCtxInfo, "SIMSerialDetail");
		}
		// The serial number is read from the lowercase serialNo attribute on both paths and echoed
		// back as ScannedSerial.
		outEl.setAttribute("ScannedSerial", serialDetail.getAttribute("serialNo"));
			
		//Get ShipmentContainer next
		Element shpContextualInfo = (Element) ISFMashupUtils.getAttributeFromUIContext(uiContext,"ShipmentContextualInfo", this, true);
		// A void result means the serial was not found under the context's container detail, which
		// is reported as YCD00131 instead of unpacking.
		Element matchingContainerDetail = getMatchingContainerDetails(uiContext, shpContextualInfo, serialDetail);
		if(!SCUtil.isVoid(matchingContainerDetail)){			
			//Perform unpack
			Element shipmentOutput = removeSerial(uiContext, shpContextualInfo, serialDetail, matchingContainerDetail);
			// Status is recomputed from the shipment returned by the change call, so it reflects
			// the unpack that was just made.
			ISFShipmentUtils.updateStatusAccToContainerizedFlag(shipmentOutput, uiContext, null);
			//Prepare expected o/p
			Element updatedContainerDetails = getUpdatedContainer(uiContext, shpContextualInfo, serialDetail);
			if(!SCUtil.isVoid(updatedContainerDetails)){
				SCXmlUtil.importElement(outEl, updatedContainerDetails);
			}
		} else{
			ISFMashupUtils.throwError("YCD00131", "This serial is not packed.");
		}
		if (logger.isVerboseEnabled()) {
			logger.verbose("outEl ========" + SCXmlUtil.getString(outEl));
		}
		return outEl;
	}

	/**
	 * Fetches the serials held in the context's container and returns the detail whose
	 * ContainerDetailsKey matches the context, or null.
	 */
	private Element getUpdatedContainer(SCUIContext uiContext, Element shpContextualInfo, Element serialDetail) {
		//Get container
		Element getShpContDetailsInput = SCXmlUtil.createDocument("Container").getDocumentElement();
		getShpContDetailsInput.setAttribute("ShipmentContainerKey", shpContextualInfo.getAttribute("ShipmentContainerKey"));
		if (logger.isVerboseEnabled()) {
			logger.verbose("getShpContDetailsInput ========" + SCXmlUtil.getString(getShpContDetailsInput));
		}
		Element getShpContDetailsOutput = (Element)SCUIMashupHelper.invokeMashup("isf.shipment.pack.getSerialsInContainer", getShpContDetailsInput, uiContext);
		if (logger.isVerboseEnabled()) {
			logger.verbose("getShpContDetailsOutput ========" + SCXmlUtil.getString(getShpContDetailsOutput));
		}		
		//Get container detail with given detail key 
		Element containerDetail = getContainerDetailWithKey(getShpContDetailsOutput, shpContextualInfo.getAttribute("ContainerDetailsKey"));
		return containerDetail;
	}

	/**
	 * getElementsByTagName searches the whole subtree, so nested ContainerDetail elements are also
	 * scanned. The first exact string match wins, and null is returned when none match.
	 */
	private Element getContainerDetailWithKey(Element getShpContDetailsOutput, String inputContainerDetailsKey) {
		NodeList containerDetail = getShpContDetailsOutput.getElementsByTagName("ContainerDetail");
		for(int i = 0; i < containerDetail.getLength(); i++){
			String currentDetailsKey = ((Element)containerDetail.item(i)).getAttribute("ContainerDetailsKey");
			if(currentDetailsKey.equals(inputContainerDetailsKey)){
				return (Element) containerDetail.item(i);
			}
		}
		return null;
	}

	/**
	 * Builds one change-shipment request that deletes the serial from the container detail and
	 * creates it on the shipment line with Quantity 1, so the serial stays on the line but is no
	 * longer packed.
	 */
	private Element removeSerial(SCUIContext uiContext, Element shpContextualInfo, Element serialDetail, Element matchingContainerDetail) {
		Element changeShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		changeShipmentInput.setAttribute("ShipmentKey", shpContextualInfo.getAttribute("ShipmentKey"));
		//Setup ShipmentContainer
		Element container = SCXmlUtil.createChild(SCXmlUtil.createChild(changeShipmentInput, "Containers"), "Container");
		container.setAttribute("ShipmentContainerKey", shpContextualInfo.getAttribute("ShipmentContainerKey"));
		Element contDetail = SCXmlUtil.createChild(SCXmlUtil.createChild(container, "ContainerDetails"), "ContainerDetail");
		contDetail.setAttribute("ContainerDetailsKey", shpContextualInfo.getAttribute("ContainerDetailsKey"));
		// QuantityPlaced is decremented by one unit. For example 3 becomes 2, and both
		// QuantityPlaced and Quantity are sent as 2. At 1 the result is 0, so the detail is marked
		// Delete and no quantities are sent.
		double updatedQty = SCXmlUtil.getDoubleAttribute(matchingContainerDetail, "QuantityPlaced") -1;
		if(updatedQty == 0){
			contDetail.setAttribute("Action", "Delete");
		} else{
			SCXmlUtil.setAttribute(contDetail, "QuantityPlaced", updatedQty);
			SCXmlUtil.setAttribute(contDetail, "Quantity", updatedQty);
		}
		Element shipmentTagSerial = SCXmlUtil.createChild(SCXmlUtil.createChild(contDetail, "ShipmentTagSerials"), "ShipmentTagSerial");
		shipmentTagSerial.setAttribute("SerialNo", serialDetail.getAttribute("serialNo"));
		shipmentTagSerial.setAttribute("Action", "Delete");

		//Setup ShipmentLine
		Element line = SCXmlUtil.createChild(SCXmlUtil.createChild(changeShipmentInput, "ShipmentLines"), "ShipmentLine");
		// The line key comes from the matched container detail, not from the context, so the
		// serial is returned to the line that detail belongs to.
		line.setAttribute("ShipmentLineKey", matchingContainerDetail.getAttribute("ShipmentLineKey"));
		Element lineTagSerial = SCXmlUtil.createChild(SCXmlUtil.createChild(line, "ShipmentTagSerials"), "ShipmentTagSerial");
		lineTagSerial.setAttribute("SerialNo", serialDetail.getAttribute("serialNo"));
		lineTagSerial.setAttribute("Action", "Create");
		lineTagSerial.setAttribute("Quantity", "1");
		if (logger.isVerboseEnabled()) {
			logger.verbose("changeShipmentInput ========" + SCXmlUtil.getString(changeShipmentInput));
		}
		//invoke to remove the serial from the container
		Element shipmentOutput = (Element)SCUIMashupHelper.invokeMashup("isf.shipment.pack.removeSerialFromContainer", changeShipmentInput, uiContext);
		return shipmentOutput;
	}

	/**
	 * Queries the container filtered by container key, detail key and serial number. Only when at
	 * least one record is found is the detail with the context's key picked, and even then the
	 * result may be null.
	 */
	private Element getMatchingContainerDetails(SCUIContext uiContext, Element shpContextualInfo, Element serialDetail) {
		Element getShpContListInput = SCXmlUtil.createDocument("Container").getDocumentElement();
		getShpContListInput.setAttribute("ShipmentContainerKey", shpContextualInfo.getAttribute("ShipmentContainerKey"));
		Element contDetail = SCXmlUtil.createChild(SCXmlUtil.createChild(getShpContListInput, "ContainerDetails"), "ContainerDetail");
		contDetail.setAttribute("ContainerDetailsKey", shpContextualInfo.getAttribute("ContainerDetailsKey"));		
		Element shipmentTagSerial = SCXmlUtil.createChild(SCXmlUtil.createChild(contDetail, "ShipmentTagSerials"), "ShipmentTagSerial");
		shipmentTagSerial.setAttribute("SerialNo", serialDetail.getAttribute("serialNo"));
		if (logger.isVerboseEnabled()) {
			logger.verbose("getShpContListInput ========" + SCXmlUtil.getString(getShpContListInput));
		}
		Element getShpContListOutput = (Element)SCUIMashupHelper.invokeMashup("isf.shipment.pack.getContainerForSerial",getShpContListInput, uiContext);
		if (logger.isVerboseEnabled()) {
			logger.verbose("getShpContListOutput ========" + SCXmlUtil.getString(getShpContListOutput));
		}
		// A zero TotalNumberOfRecords means the serial is not in this container detail.
		if(SCXmlUtil.getIntAttribute(getShpContListOutput, "TotalNumberOfRecords") > 0){
			return getContainerDetailWithKey(getShpContListOutput, shpContextualInfo.getAttribute("ContainerDetailsKey"));
		} else{
			return null;
		} 
	}

	/**
	 * Looks the serial up in inventory by appending BarCodeData unchanged to the
	 * inventory/serials/ path.
	 */
	private Element getSerialWithGET(Element outEl, SCUIContext uiContext) {
		logger.debug("Translation not found. Getting serials with GET call");
		String relativeUrl = "inventory/serials/" + outEl.getAttribute("BarCodeData");
		logger.debug("=====relativeUrl="+relativeUrl);
		Element serialArray = ISFSIMUtils.getEntityFromSim(uiContext, relativeUrl, "isf.common.getSerial");
		if (logger.isVerboseEnabled()) {
			logger.verbose("=====output=" + SCXmlUtil.getString(serialArray));
		}
		//check if response is an empty array
		if(SCUtil.isVoid(serialArray)){
			ISFMashupUtils.throwError("YCD00063", "Invalid barcode data scanned.");
		}
		//Get list of serials matching the scanned barcode
		NodeList serialNL = serialArray.getElementsByTagName("serials");
		int numSerials = serialNL.getLength();
		if(numSerials == 0){			
			ISFMashupUtils.throwError("YCD00063", "Invalid barcode scanned.");			
		} else if (numSerials > 1){			
			ISFMashupUtils.throwError("YCD00064", "Scanned barcode returned multiple data translations.");
		} else{
			return (Element) serialNL.item(0);
		}
		return null;
	}
	
}
