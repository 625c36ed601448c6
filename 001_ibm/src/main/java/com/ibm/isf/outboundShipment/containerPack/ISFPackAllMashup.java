/*
 * Packs all remaining quantity of a shipment into one container, using this mashup's input and
 * output hooks. massageInput takes the Containers element out of the request and parks it in the
 * UI context, so the main mashup runs without it. massageOutput then does one of two things. If
 * the containerized flag is "03", it only marks the output as already packed. Otherwise it reads
 * the parked element back and fills it with a ContainerDetail for each line that still has
 * quantity. It moves tag serials from lines into the container, calls the pack-all change mashup,
 * may void the container's tracking number, and clears the context entry. massageInput must
 * therefore run before massageOutput on the same context.
 */
package com.ibm.isf.outboundShipment.containerPack;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.outboundShipment.common.ISFShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFPackAllMashup extends ISFBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory.instance(ISFPackAllMashup.class.getName());

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);

		if (logger.isVerboseEnabled()) {
			logger.verbose("einput before massageinput is:-" + SCXmlUtil.getString(eInput));
		}
		// The create flag on the lookup means a request without Containers still yields an element
		// to park.
		Element containers = SCXmlUtil.getChildElement(eInput, "Containers", true);
		// The key is built from the runtime class's simple name, and massageOutput rebuilds the
		// same key to read the element back.
		uiContext.setAttribute(this.getClass().getSimpleName() + "_Containers", containers);
		// The element is detached from the request, but the context still holds a reference to it
		// for massageOutput.
		SCXmlUtil.removeNode(containers);

		if (logger.isVerboseEnabled()) {
			logger.verbose("einput before calling changeShipment is:-" + SCXmlUtil.getString(eInput));
		}

		return eInput;
	}

	/**
	 * Reads one container's details by key; callChangeShipment uses it to find the quantities
	 * already placed in an existing container.
	 */
	private Element getShipmentContainerDetails(String shpContKey, SCUIContext uiContext) {
		Element getShipmentContainerDetailsInput = SCXmlUtil.createDocument("Container").getDocumentElement();
		getShipmentContainerDetailsInput.setAttribute("ShipmentContainerKey", shpContKey);
		Element getShipmentContainerDetailsOutput = (Element) SCUIMashupHelper
				.invokeMashup("isf.shipment.pack.containerPack_getShipmentContainerDetails", getShipmentContainerDetailsInput, uiContext);
		return getShipmentContainerDetailsOutput;
	}

	/**
	 * Fetches the shipment's unpacked lines, keyed by the ShipmentKey on the given element (the
	 * main mashup output when called from callChangeShipment).
	 */
	private Element getUnpackedLines(Element inputEl, SCUIContext uiContext) {
		Element getShpLinesInput = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
		getShpLinesInput.setAttribute("ShipmentKey", inputEl.getAttribute("ShipmentKey"));
		Element getShpLinesOutput = (Element) SCUIMashupHelper.invokeMashup("isf.shipment.pack.containerPack_getUnpackedLines", getShpLinesInput, uiContext);
		return getShpLinesOutput;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		if (logger.isVerboseEnabled()) {
			logger.verbose("massage output is:-" + SCXmlUtil.getString(eOutput));
		}
		String shpContFlag = eOutput.getAttribute("ShipmentContainerizedFlag");

		// On "03" the method returns before any change call, so the parked Containers entry stays
		// in the context.
		if ("03".equalsIgnoreCase(shpContFlag)) {
			eOutput.setAttribute("AlreadyPacked", "Y");
			return eOutput;
		}

		Element changeShpOutput = callChangeShipment(eOutput, (Element) uiContext.getAttribute(this.getClass().getSimpleName() + "_Containers"), uiContext);
		ISFShipmentUtils.updateStatusAccToContainerizedFlag(changeShpOutput, uiContext, null);

		uiContext.removeAttribute(this.getClass().getSimpleName() + "_Containers");

		return changeShpOutput;
	}

	/**
	 * Builds and sends one changeShipment request. It covers only the first Container under the
	 * parked Containers and holds a ContainerDetail for each unpacked line with a positive
	 * remainder, plus delete entries for serials moved off their lines.
	 */
	private Element callChangeShipment(Element shipmentOutput, Element containers, SCUIContext uiContext) {
		Element changeShpInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		changeShpInput.setAttribute("ShipmentKey", shipmentOutput.getAttribute("ShipmentKey"));

		Element cont = SCXmlUtil.getChildElement(containers, "Container", true);
		// The container is always reset to weight 0 and marked as not pack-complete.
		SCXmlUtil.setAttribute(cont, "ActualWeight", 0.0d);
		SCXmlUtil.setAttribute(cont, "IsPackProcessComplete", "N");

		Element contDetails = SCXmlUtil.getChildElement(cont, "ContainerDetails", true);

		String shpContKey = cont.getAttribute("ShipmentContainerKey");

		Element existingShpCont = null;
		// An empty ShipmentContainerKey means a new container, so no existing placed quantities
		// are looked up.
		if (!SCUtil.isVoid(shpContKey)){
			//Existing container to be acted upon by this flow
			existingShpCont = getShipmentContainerDetails(shpContKey, uiContext);
			if (logger.isVerboseEnabled()) {
				logger.verbose("Existing container details:-" + SCXmlUtil.getString(existingShpCont));
			}
		}

		Element shpLines = getUnpackedLines(shipmentOutput, uiContext);
		NodeList shpLineList = shpLines.getElementsByTagName("ShipmentLine");
		Element shpLine = null;
		Element contDtl = null;
		Element existingContDtl = null;

		for (int i = 0; i < shpLineList.getLength(); i++) {
			shpLine = (Element) shpLineList.item(i);
			// For example, Quantity 10 and PlacedQuantity 4 leave 6 to pack; a result of 0 or less
			// adds no detail for that line.
			double qtyRemaining = SCXmlUtil.getDoubleAttribute(shpLine, "Quantity") - SCXmlUtil.getDoubleAttribute(shpLine, "PlacedQuantity");
			if (logger.isVerboseEnabled()) {
				logger.verbose("Qty remaining is:-" + qtyRemaining);
			}
			double qtyInThisContainer = 0.0d;
			if (qtyRemaining > 0.0d){
				contDtl = SCXmlUtil.createChild(contDetails, "ContainerDetail");
				contDtl.setAttribute("ShipmentLineKey", shpLine.getAttribute("ShipmentLineKey"));
				if (!SCUtil.isVoid(existingShpCont)){
					//Get existing quantity placed for this shipment line
					existingContDtl = SCXmlUtil.getXpathElement(existingShpCont, "//Container/ContainerDetails/ContainerDetail[@ShipmentLineKey='"
							+ shpLine.getAttribute("ShipmentLineKey") + "']");

					if (!SCUtil.isVoid(existingContDtl)){
						if (logger.isVerboseEnabled()) {
							logger.verbose("Existing container detail is:-" + SCXmlUtil.getString(existingContDtl));
						}
						// If the existing container already holds 3 of this line and 6 remain,
						// both Quantity and QuantityPlaced below become 9, and the existing
						// ContainerDetailsKey is carried over.
						qtyInThisContainer = SCXmlUtil.getDoubleAttribute(existingContDtl, "QuantityPlaced");
						contDtl.setAttribute("ContainerDetailsKey", existingContDtl.getAttribute("ContainerDetailsKey"));
					} else {
						logger.verbose("Existing container detail is blank");
					}
				}

				SCXmlUtil.setAttribute(contDtl, "Quantity", qtyRemaining + qtyInThisContainer);
				SCXmlUtil.setAttribute(contDtl, "QuantityPlaced", qtyRemaining + qtyInThisContainer);
				addSerialsToBePacked(shpLine, contDtl, changeShpInput);
				logger.verbose("Creating container detail element");
			}

			if (logger.isVerboseEnabled()) {
				logger.verbose("Now input is:-" + SCXmlUtil.getString(containers));
			}
		}

		// Containers is attached to the request only after every detail and serial entry has been
		// built into it.
		SCXmlUtil.importElement(changeShpInput, containers);

		if (logger.isVerboseEnabled()) {
			logger.verbose("changeShpInput input is:-" + SCXmlUtil.getString(changeShpInput));
		}

		Element changeShipOutput = (Element) SCUIMashupHelper.invokeMashup("isf.shipment.pack.containerPack_packAllChangeShipment", changeShpInput, uiContext);
		if (logger.isVerboseEnabled()) {
			logger.verbose("changeShpInput output is:-" + SCXmlUtil.getString(changeShipOutput));
		}

		// The void call comes after the change call, and only when the existing container had a
		// TrackingNo and the shipment has ScacIntegrationRequired set to Y.
		if (!SCUtil.isVoid(existingShpCont) && !SCUtil.isVoid(existingShpCont.getAttribute("TrackingNo"))
				&& "Y".equalsIgnoreCase(shipmentOutput.getAttribute("ScacIntegrationRequired"))){
			logger.verbose("TrackingNo is not void and ScacIntegrationRequired=Y");
			voidTrackingNumber(shpContKey, shipmentOutput.getAttribute("ShipmentKey"), uiContext);
		}

		return changeShipOutput;
	}

	/**
	 * For each serial on the line, adds a Create entry with Quantity 1 under the container detail.
	 * It also adds a Delete entry, matched by ShipmentTagSerialKey, under a ShipmentLine in the
	 * change request. A line with no serials returns early and adds no ShipmentLine.
	 */
	private void addSerialsToBePacked(Element shpLine, Element contDtl, Element changeShpInput){
		NodeList lineTagSerialNL = SCXmlUtil.getChildElement(shpLine, "ShipmentTagSerials").getElementsByTagName("ShipmentTagSerial");
		if (lineTagSerialNL.getLength() == 0){
			return;
		}

		Element contTagSerials = SCXmlUtil.createChild(contDtl, "ShipmentTagSerials");
		// ShipmentLines is created once and reused, and a new ShipmentLine is appended for each
		// line that has serials.
		Element changeShpInputLine = SCXmlUtil.createChild(SCXmlUtil.getChildElement(changeShpInput, "ShipmentLines", true), "ShipmentLine");
		changeShpInputLine.setAttribute("ShipmentLineKey", shpLine.getAttribute("ShipmentLineKey"));
		Element changeShpInputlineTagSerials = SCXmlUtil.createChild(changeShpInputLine, "ShipmentTagSerials");

		for (int i = 0; i < lineTagSerialNL.getLength(); i++) {
			Element currentTagSerial = (Element) lineTagSerialNL.item(i);

			//Put up all the serials in the container detail
			Element contTagSerial = SCXmlUtil.createChild(contTagSerials, "ShipmentTagSerial");
			contTagSerial.setAttribute("SerialNo", currentTagSerial.getAttribute("SerialNo"));
			contTagSerial.setAttribute("Action", "Create");
			contTagSerial.setAttribute("Quantity", "1");

			//Delete the same serials from the shipment line in the changeShipment input
			Element inputLineTagSerial = SCXmlUtil.createChild(changeShpInputlineTagSerials, "ShipmentTagSerial");
			inputLineTagSerial.setAttribute("ShipmentTagSerialKey", currentTagSerial.getAttribute("ShipmentTagSerialKey"));
			inputLineTagSerial.setAttribute("Action", "Delete");
		}
	}

	/**
	 * Sends both the container key and the shipment key to the void-tracking-number mashup.
	 */
	private void voidTrackingNumber(String shpContKey, String shipmentKey, SCUIContext uiContext) {
		Element voidTrackingNoInput = SCXmlUtil.createDocument("Container").getDocumentElement();
		voidTrackingNoInput.setAttribute("ShipmentContainerKey", shpContKey);
		voidTrackingNoInput.setAttribute("ShipmentKey", shipmentKey);
		SCUIMashupHelper.invokeMashup("isf.shipment.pack.containerPack_voidTrackingNo", voidTrackingNoInput, uiContext);
	}

}
