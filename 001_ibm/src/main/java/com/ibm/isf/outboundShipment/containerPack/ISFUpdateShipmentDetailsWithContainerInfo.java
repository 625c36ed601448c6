/*
 * Loads a shipment view for container packing and, when the request carries an item scan, packs
 * the item. massageInput moves ItemID, UnitOfMeasure, Quantity and SerialNo from the request into
 * the UI context, so the underlying call never sees them. massageOutput adds the shipment lines, a
 * new container SCM for containerized shipments and the container list.
 * callChangeShipmentForItemPack then reads the stored values back and sends a changeShipment
 * request. That request places the item in the latest container without a tracking number, or in a
 * new container. When a new container is made, the container list in the output is replaced with a
 * reloaded one.
 */
package com.ibm.isf.outboundShipment.containerPack;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFUpdateShipmentDetailsWithContainerInfo extends
		ISFBaseMashup {
	private static YFCLogCategory logger = YFCLogCategory.instance(ISFUpdateShipmentDetailsWithContainerInfo.class.getName());

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The base class massaging runs first; item values are captured only when its result is
		// non-empty and has an ItemID.
		inputEl= super.massageInput(inputEl, mashupMetaData, uiContext);
		if(!SCUIUtils.isVoid(inputEl) && !SCUtil.isVoid(inputEl
				.getAttribute("ItemID"))){
			ISFMashupUtils.addAttributeToUIContext(uiContext,"ItemID",this,
					inputEl.getAttribute("ItemID"));
			ISFMashupUtils.addAttributeToUIContext(uiContext,"UnitOfMeasure",this,
					inputEl.getAttribute("UnitOfMeasure"));
			ISFMashupUtils.addAttributeToUIContext(uiContext,"Quantity",this,
					inputEl.getAttribute("Quantity"));
			ISFMashupUtils.addAttributeToUIContext(uiContext,"SerialNo",this,
					inputEl.getAttribute("SerialNo"));
			// Removing the attributes after storing them keeps them out of the shipment call,
			// while the output phase can still read them from the context.
			inputEl.removeAttribute("ItemID");
			inputEl.removeAttribute("UnitOfMeasure");
			inputEl.removeAttribute("Quantity");
			inputEl.removeAttribute("SerialNo");
		}
		return inputEl;
	}
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if(logger.isVerboseEnabled()) {
			logger.verbose("In massageOutput outEl:-"+ SCXmlUtil.getString(outEl));
		}
		// Integer.parseInt throws NumberFormatException on a missing or non-numeric value, so the
		// output must carry this flag as a number.
		int shipmentContainerizedFlag = Integer.parseInt(SCXmlUtil.getAttribute(outEl,
				"ShipmentContainerizedFlag"));
		
		// add Shipmentline getShipmentLineListCall
		Element getShipmentLineListInputElem = SCXmlUtil.
				createDocument("ShipmentLine").getDocumentElement();
		getShipmentLineListInputElem.setAttribute("ShipmentKey",
				outEl.getAttribute("ShipmentKey"));
		// All lines of the shipment are fetched and appended to the output for the packing screen.
		Element getShipmentLineListOutput = (Element) SCUIMashupHelper.invokeMashup
				("isf.shipment.pack.ContainerPacking_getShipmentLineList",getShipmentLineListInputElem, uiContext);
		
		SCXmlUtil.importElement(outEl, getShipmentLineListOutput);
		
		// a new container SCM is generated only for a containerized shipment
		if(shipmentContainerizedFlag == 1) {
			// This Container child holds the new ContainerScm; item packing later reads it through
			// //Shipment/Container/@ContainerScm instead of generating a second SCM.
			Element containerElem =  SCXmlUtil.createChild(outEl, "Container");
			SCXmlUtil.setAttribute(containerElem, "ContainerScm", getNewSCM(uiContext,outEl));
		}	

		// add Shipmentcontainerdetails getShipmentContainerList call
		SCXmlUtil.importElement(outEl, getContainerList
			(outEl.getAttribute("ShipmentKey"), uiContext));
		
		// Check if item Packing is required, if so call changeshipment api. 
		callChangeShipmentForItemPack(outEl, shipmentContainerizedFlag, uiContext);
	
		// Returned after item packing, which may have added ErrorCode, changed
		// ShipmentContainerizedFlag or replaced Containers.
		return outEl;
	}
	/**
	 * For ShipmentContainerized Call GenerateSCM API.
	 *
	 */
	private String getNewSCM(SCUIContext uiContext,Element outEl) {
		// The request is keyed by the shipment; the result is the SCM attribute of the SCM child
		// in the mashup reply.
		Element inputEl=SCXmlUtil.createDocument("generateSCM").getDocumentElement();
		SCXmlUtil.setAttribute(inputEl, "ShipmentKey" , SCXmlUtil.getAttribute(outEl, "ShipmentKey"));
		
		Element generateScmOutput = (Element)SCUIMashupHelper.invokeMashup("isf.shipment.pack.containerPack_generateSCM", inputEl, uiContext);
		Element scmElem = SCXmlUtil.getChildElement(generateScmOutput, "SCM");
		return SCXmlUtil.getAttribute(scmElem, "SCM");
		
	}
	
	/**
	 * For ItemPacking Call Change Shipment API.
	 *
	 */
	private void callChangeShipmentForItemPack(Element outEl ,int shipmentContainerizedFlag, SCUIContext uiContext) 
	{
		//Get the input values for changeshipment recorded in massageInput
		String itemID = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext,"ItemID",this,true);
		String uom =(String) ISFMashupUtils.getAttributeFromUIContext(uiContext,"UnitOfMeasure",this,true);
		String serialNo = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext,"SerialNo",this,true);
		// Call changeShipment for item Packing, when itemID & UOM are set in input.
		if(!YFCObject.isVoid(itemID) && !YFCObject.isVoid(uom)){
			// Quantity defaults to 1.0 when it is empty or not a number; "2" gives 2.0, and "abc"
			// gives 1.0 through the catch.
			String strBarcodeQty = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext,"Quantity",this,true);
			double translatedBarcodeQty=1.0;
			try{
				if(!SCUIUtils.isVoid(strBarcodeQty)){
					translatedBarcodeQty = Double.valueOf(strBarcodeQty).doubleValue();
				}
			}
			catch(NumberFormatException ex){
				translatedBarcodeQty = 1.0;
			}
			// Build input xml i.e getShipmentLineList xml
			// <ShipmentLine ItemID=" " UnitOfMeasure=" " ShipmentKey=" ">
			// <ShipmentTagSerials><ShipmentTagSerial SerialNo=" "/></ShipmentTagSerials>
			// </ShipmentLine>
			Element getShpLineForItemInput = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement() ;
			// Looks up the shipment line for this item and unit; when a serial is given, the
			// lookup also filters on that ShipmentTagSerial.
			getShpLineForItemInput.setAttribute("ItemID", itemID);
			getShpLineForItemInput.setAttribute("UnitOfMeasure", uom);
			getShpLineForItemInput.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
			
			if(!SCUtil.isVoid(serialNo)) {
				Element shpTagSerial = SCXmlUtil.createChild(
						SCXmlUtil.createChild(getShpLineForItemInput,"ShipmentTagSerials"),"ShipmentTagSerial");
				shpTagSerial.setAttribute("SerialNo", serialNo);
			}
			//call getShipmentLineList mashup
			Element getShpLineForItemOutput = (Element)SCUIMashupHelper.invokeMashup("isf.shipment.pack.containerpack_getShipmentLineListForItem", getShpLineForItemInput, uiContext);
			// When no line matches, ApiError_SerialAlreadyPacked is set on the output and nothing
			// is changed.
			Element shpLine  = SCXmlUtil.getChildElement(getShpLineForItemOutput, "ShipmentLine");
			if(SCUtil.isVoid(shpLine)) {
				outEl.setAttribute("ErrorCode", "ApiError_SerialAlreadyPacked");
				return;
			}
			String shpTagSerialKey = "";
			if(!SCUtil.isVoid(serialNo)){
				// Finds the key of the matching serial on the line so that serial can be deleted
				// later; if no serial matches, the key stays empty and the serial move is skipped.
				NodeList shpTagSerialNL = SCXmlUtil.getChildElement(shpLine, "ShipmentTagSerials").getElementsByTagName("ShipmentTagSerial");
				for(int k=0; k<shpTagSerialNL.getLength(); k++){
					Element tagSerial = (Element) shpTagSerialNL.item(k);
					if(serialNo.equals(tagSerial.getAttribute("SerialNo"))){
						shpTagSerialKey = tagSerial.getAttribute("ShipmentTagSerialKey");
						break;
					}
				}
			}
			String newContainerSCM = "" ;
			String shpContainerKey = "" ;
			Element existingContainers = SCXmlUtil.getChildElement(outEl, "Containers");
			// The first child of Containers is treated as the latest container, and it is reused
			// only if it has no TrackingNo.
			Element latestCont = (Element) existingContainers.getFirstChild();// This is the latest container
			if(!(SCUtil.isVoid(latestCont))){
				if (YFCObject.isVoid(SCXmlUtil.getAttribute(latestCont, "TrackingNo"))){
					shpContainerKey = latestCont.getAttribute("ShipmentContainerKey");
				}
			}
			// With no reusable container, the SCM prepared in massageOutput is used; a new one is
			// generated only when none exists, as for a non-containerized shipment.
			if(SCUtil.isVoid(shpContainerKey)){
				newContainerSCM = SCXmlUtil.getXpathAttribute(outEl, "//Shipment/Container/@ContainerScm");
				if(SCUtil.isVoid(newContainerSCM)){
					newContainerSCM = getNewSCM(uiContext, outEl);
				}
			}
			//Call changeShipment
			
			Element changeShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement() ;
			changeShipmentInput.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
			Element container = SCXmlUtil.createChild(SCXmlUtil.createChild(changeShipmentInput,"Containers"),"Container");
			Element contDet = SCXmlUtil.createChild(
					SCXmlUtil.createChild(container, "ContainerDetails"),"ContainerDetail");
			
			contDet.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
			contDet.setAttribute("ShipmentLineKey", shpLine.getAttribute("ShipmentLineKey"));
			// For a new container the packed quantity is just the scanned quantity.
			double packedQty = translatedBarcodeQty;
			/* Start the rest of the call to Change Shipment */  
			if(!YFCObject.isVoid(newContainerSCM)) {
				container.setAttribute("ContainerScm", newContainerSCM);
			}
			else if(YFCObject.isVoid(newContainerSCM) &&  (!YFCObject.isVoid(shpContainerKey))){
				container.setAttribute("ShipmentContainerKey", shpContainerKey);
				// For an existing container the scan is added to what the line already holds
				// there; 3 placed plus a scan of 1 gives 4. The helper also sets
				// ContainerDetailsKey, so the existing detail is updated rather than duplicated.
				packedQty = getQtyPlacedForExistingContainer(uiContext, contDet, shpContainerKey, outEl, shpLine)+translatedBarcodeQty;
			}
			
			// Quantity and QuantityPlaced are both set to the same total.
			SCXmlUtil.setAttribute(contDet, "Quantity", packedQty);
			SCXmlUtil.setAttribute(contDet, "QuantityPlaced", packedQty);
			
			// Item is a serialized item. Delete the serial from the line,
			// create it on the container detail.		
			if(!SCUtil.isVoid(serialNo) && !SCUtil.isVoid(shpTagSerialKey)){
				// Moves the serial in a single changeShipment call: it is created on the container
				// detail with quantity 1 and deleted from the shipment line by its key.
				Element contTagSerial = SCXmlUtil.createChild(SCXmlUtil.createChild(contDet, "ShipmentTagSerials"),"ShipmentTagSerial");
				contTagSerial.setAttribute("Action", "Create");
				contTagSerial.setAttribute("SerialNo", serialNo);
				contTagSerial.setAttribute("Quantity", "1");

				Element inputShpLine = SCXmlUtil.createChild
						(SCXmlUtil.createChild(changeShipmentInput,"ShipmentLines"),"ShipmentLine");
				inputShpLine.setAttribute("ShipmentLineKey", shpLine.getAttribute("ShipmentLineKey"));
				Element shpLineTagSerial = SCXmlUtil.createChild(
						SCXmlUtil.createChild(inputShpLine, "ShipmentTagSerials"),"ShipmentTagSerial");
				shpLineTagSerial.setAttribute("Action", "Delete");
				shpLineTagSerial.setAttribute("ShipmentTagSerialKey", shpTagSerialKey);
			}
			if(logger.isVerboseEnabled()){
				logger.verbose("changeShipmentInput="+SCXmlUtil.getString(changeShipmentInput));
			}
			Element changeShipmentOutput = (Element)SCUIMashupHelper.invokeMashup("isf.shipment.pack.pack_changeShipmentForDraftContainer", changeShipmentInput, uiContext);
			if(logger.isVerboseEnabled()) {
				logger.verbose("changeShipmentOutput="+ SCXmlUtil.getString(changeShipmentOutput));
			}
			// Copies the containerized flag from the changeShipment reply, so the caller sees the
			// status after packing.
			outEl.setAttribute("ShipmentContainerizedFlag", changeShipmentOutput.getAttribute("ShipmentContainerizedFlag"));
			if(!YFCObject.isVoid(newContainerSCM)){
				// A new container was created, so the Containers list loaded earlier is out of
				// date; it is removed and reloaded.
				SCXmlUtil.removeNode(existingContainers);//destroying the outdated one 
				SCXmlUtil.importElement(outEl, getContainerList(outEl.getAttribute("ShipmentKey"), uiContext));
			}
						
		} //end of if(!YFCObject.isVoid(itemID ... )
		 
	}
	
	
	private double getQtyPlacedForExistingContainer(SCUIContext uiContext, Element containerDetail, 
			String shpContainerKey, Element outEl, Element shpLine) {
		
		// Returns 0 when the line has no detail for this container; only the first detail with a
		// matching key is used.
		double qty = 0.0;
		NodeList contDetNL = SCXmlUtil.getChildElement(shpLine, "ContainerDetails").getChildNodes();
		for(int i=0; i<contDetNL.getLength(); i++){
			Element contDet = (Element) contDetNL.item(i);
			if(shpContainerKey.equals(contDet.getAttribute("ShipmentContainerKey"))){
				qty = SCXmlUtil.getDoubleAttribute(contDet, "Quantity");
				containerDetail.setAttribute("ContainerDetailsKey", contDet.getAttribute("ContainerDetailsKey"));
				break;
			}
		}
		return qty;
	}	
	
	/**
	 * Fetches all containers of the shipment; used both for the first list and for the reload
	 * after a new container is packed.
	 */
	private Element getContainerList(String shkey, SCUIContext uiContext ) {
		Element getContainerListInput=SCXmlUtil.createDocument("Container").getDocumentElement();
		getContainerListInput.setAttribute("ShipmentKey", shkey);
		Element getContainerListOutput = (Element)SCUIMashupHelper.invokeMashup("isf.shipment.pack.containerPack_getShipmentContainerList", getContainerListInput, uiContext);
		return getContainerListOutput;
	}
		
}
