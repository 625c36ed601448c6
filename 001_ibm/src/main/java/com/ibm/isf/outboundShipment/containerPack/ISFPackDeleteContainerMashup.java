/*
 * Deletes a container from a shipment and puts its serials back on their shipment lines.
 * massageInput moves the isDraftContainer flag from the request into the UI context and reads the
 * serials in the first listed container. It then stores a changeShipment request that re-creates
 * each serial on its line. massageOutput sends that stored request if one exists and recomputes
 * the pack-complete and status flags. It merges the shipment's current container list into the
 * output, and for a non-draft delete on a shipment whose containerized flag is 1 it appends a
 * generated SCM as a new Container.
 */
package com.ibm.isf.outboundShipment.containerPack;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.outboundShipment.common.ISFShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFPackDeleteContainerMashup extends ISFBaseMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The flag is copied into the context before it is removed from the request, because
		// massageOutput needs it after the main mashup runs.
		String action = SCXmlUtil.getAttribute(inputEl, "isDraftContainer"); // conditional check for draft and actual packed container
		ISFMashupUtils.addAttributeToUIContext(uiContext, "isDraftContainer", this, action);
		inputEl.removeAttribute("isDraftContainer");
		// The serials are read for the first Container under Containers only.
		Element container = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(inputEl, "Containers"), "Container");		
		Element getShpContDetailsInput = SCXmlUtil.createDocument("Container").getDocumentElement();
		getShpContDetailsInput.setAttribute("ShipmentContainerKey",container.getAttribute("ShipmentContainerKey"));
		Element getShpContDetailsOutput = (Element)SCUIMashupHelper.invokeMashup("isf.shipment.pack.getSerialsInContainer", getShpContDetailsInput, uiContext);
		removeSerialsFromContainer(uiContext,inputEl,getShpContDetailsOutput);
		return inputEl;
	}

	/**
	 * Groups serials by ShipmentLineKey through the XPath lookup, so three serials spread over two
	 * lines give two ShipmentLine elements. When the container has no serials, nothing is stored
	 * and massageOutput skips the removal call.
	 */
	private void removeSerialsFromContainer(SCUIContext uiContext,Element inputEl, Element getShpContDetailsElem) {
		Element changeShpInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		changeShpInput.setAttribute("ShipmentKey", inputEl.getAttribute("ShipmentKey"));
		Element changeShpLines = SCXmlUtil.createChild(changeShpInput, "ShipmentLines");
		NodeList tagSerials = getShpContDetailsElem.getElementsByTagName("ShipmentTagSerial");
		if(tagSerials.getLength() == 0){
			return;
		}
		for(int i=0;i<tagSerials.getLength();i++){
			Element tagSerial = (Element)tagSerials.item(i);
			String shpLineKey = tagSerial.getAttribute("ShipmentLineKey");
			Element shpLine = SCXmlUtil.getXpathElement(changeShpInput, "//Shipment/ShipmentLines/ShipmentLine[@ShipmentLineKey='" +shpLineKey + "']");
			if(SCUtil.isVoid(shpLine)){
				shpLine = SCXmlUtil.createChild(changeShpLines, "ShipmentLine");
				shpLine.setAttribute("ShipmentLineKey", shpLineKey);
			}
			Element shpLineTagSerial = SCXmlUtil.createChild(SCXmlUtil.getChildElement(shpLine, "ShipmentTagSerials", true), "ShipmentTagSerial");
			shpLineTagSerial.setAttribute("Action", "Create");
			shpLineTagSerial.setAttribute("Quantity", "1");
			shpLineTagSerial.setAttribute("SerialNo", tagSerial.getAttribute("SerialNo"));
		}
		ISFMashupUtils.addAttributeToUIContext(uiContext, "changeShipmentInput", this, changeShpInput);
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		String isDraftContainer  = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "isDraftContainer", this);
		Element changeShpInput = (Element) ISFMashupUtils.getAttributeFromUIContext(uiContext, "changeShipmentInput", this);
		if(!SCUtil.isVoid(changeShpInput)){
			// The serials are returned to their lines before the pack-complete and status flags
			// are recomputed.
			Element element = (Element) SCUIMashupHelper.invokeMashup("isf.shipment.pack.removeSerialFromContainer", 
					changeShpInput, uiContext);
		}
		ISFShipmentUtils.updateIsPackProcessCompleteFlag(outEl, uiContext);
		ISFShipmentUtils.updateStatusAccToContainerizedFlag(outEl, uiContext, null);
		// Integer.parseInt throws NumberFormatException if ShipmentContainerizedFlag is empty or
		// not numeric.
		int shipmentContainerizedFlag = Integer.parseInt(SCXmlUtil.getAttribute(outEl, "ShipmentContainerizedFlag"));
		Element getShipmentContainerListInputEl = SCXmlUtil.createDocument("Container").getDocumentElement();
		SCXmlUtil.setAttribute(getShipmentContainerListInputEl, "ShipmentKey", SCXmlUtil.getAttribute(outEl, "ShipmentKey"));

		Element getShipmentContainerListOutput = (Element)SCUIMashupHelper.invokeMashup("isf.shipment.pack.containerPack_getShipmentContainerList", getShipmentContainerListInputEl, uiContext);
		// The shipment's container list is merged under the output element returned to the caller.
		SCXmlUtil.importElement(outEl, getShipmentContainerListOutput); //Merge element

		// conditional check for draft or actual packed container
		if (shipmentContainerizedFlag == 1 && SCUtil.equals(isDraftContainer, "N")) {
			// This runs only when the flag is exactly 1 and the stored draft value equals "N"; a
			// null value skips it.
			Element inputEl = SCXmlUtil.createDocument("generateSCM").getDocumentElement();
			SCXmlUtil.setAttribute(inputEl, "ShipmentKey", SCXmlUtil.getAttribute(outEl, "ShipmentKey") );
			Element generateScmOutput = (Element)SCUIMashupHelper.invokeMashup("isf.shipment.pack.containerPack_generateSCM", inputEl, uiContext);
			Element scmElem = SCXmlUtil.getChildElement(generateScmOutput, "SCM"); //get SCM element
			Element containersElem = SCXmlUtil.getChildElement(outEl, "Containers"); //get Containers element
			// The appended Container holds only the ContainerScm attribute taken from the
			// generated SCM element.
			Element containerElem = SCXmlUtil.createChild( containersElem, "Container");
			SCXmlUtil.setAttribute(containerElem, "ContainerScm", SCXmlUtil.getAttribute(scmElem, "SCM")  ); 
		}
		return outEl;
	}
}
