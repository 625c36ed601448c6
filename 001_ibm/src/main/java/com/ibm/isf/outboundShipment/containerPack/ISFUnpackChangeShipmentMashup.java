/*
 * Wraps the unpack change-shipment mashup and shapes its result for the screen. massageInput
 * stores keys from the first container and detail in UI context attributes prefixed with the
 * class's simple name. It also stores the line-list mashup id, VoidTrackingNo flag, ContainerScm
 * and Note, strips the values the change call must not receive, and turns a zero-quantity detail
 * into a delete. massageOutput reads those attributes back: it refreshes status and, when a
 * shipment line key was stored, reloads that line and adds the note to its order. It then attaches
 * the matching container detail to the output and may void the container's tracking number. The
 * context attributes are the only link between the two methods.
 */
package com.ibm.isf.outboundShipment.containerPack;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.core.utils.ISFDataProviderUtils;
import com.ibm.isf.outboundShipment.common.ISFShipmentUtils;
import com.ibm.isf.receiving.shipment.utils.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

public class ISFUnpackChangeShipmentMashup extends ISFBaseMashup {
	private static YFCLogCategory logger = YFCLogCategory.instance(ISFUnpackChangeShipmentMashup.class.getName());

	/**
	 * Note has to be added to the corresponding Order. Hence, we cache the note, perform the change shipment,
	 * and after the change shipment add the Note to the order
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		logger.debug("Inside UnpackChangeShipmentMashup massageIntput");
		// Call the base class
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);

		if (!SCUtil.isVoid(inputEl)) {
			// Save get list API id into context, remove it before passing to change API
			uiContext.setAttribute(this.getClass().getSimpleName() + "_GetShipmentLineListMashupId",
					inputEl.getAttribute("GetShipmentLineListMashupId"));
			inputEl.removeAttribute("GetShipmentLineListMashupId");

			// Read container and container detail data from input
			Element containers = SCXmlUtil.getChildElement(inputEl, "Containers");
			// Only the first Containers/Container/ContainerDetails/ContainerDetail path is read,
			// so any further containers or details in the input are ignored here.
			Element container = SCXmlUtil.getChildElement(containers, "Container");
			Element containerDetails = SCXmlUtil.getChildElement(container, "ContainerDetails");
			Element containerDetail = SCXmlUtil.getChildElement(containerDetails, "ContainerDetail");
			String contDetailsKey = SCXmlUtil.getAttribute(containerDetail, "ContainerDetailsKey");
			String shLineKey = SCXmlUtil.getAttribute(containerDetail, "ShipmentLineKey");
			String shipmentContainerKey = SCXmlUtil.getAttribute(container, "ShipmentContainerKey");
			String containerScm = SCXmlUtil.getAttribute(container, "ContainerScm");
			String voidTrackingNoFlag = SCXmlUtil.getAttribute(container, "VoidTrackingNo");
			logger.debug("Inside input contDetailsKey:-" + contDetailsKey + " shLineKey:-" + shLineKey + " ShipmentContainerKey:-" + shipmentContainerKey );
			//UnPacking where container details row has gone to Zero quantity, set the Action = Delete. This will delete the
			//container detail. Also remove the Quantity, QuantityPlaced attribute.
			double contDetailsQuantity = SCXmlUtil.getDoubleAttribute(containerDetail, "Quantity");
			if(contDetailsQuantity == 0.0){
				containerDetail.setAttribute("Action", "Delete");
				containerDetail.removeAttribute("Quantity");
				containerDetail.removeAttribute("QuantityPlaced");
			}
			// Only non-void values are written to the context. massageOutput treats a missing
			// ShipmentLineKey as "no line to refresh" and returns early.
			if(!SCUtil.isVoid(contDetailsKey)){
				uiContext.setAttribute(this.getClass().getSimpleName() + "_ContainerDetailsKey", contDetailsKey);
			}
			if(!SCUtil.isVoid(shLineKey)){
				uiContext.setAttribute(this.getClass().getSimpleName() + "_ShipmentLineKey", shLineKey);
			}
			if (!SCUtil.isVoid(shipmentContainerKey)) {
				uiContext.setAttribute(this.getClass().getSimpleName() + "_ShipmentContainerKey", shipmentContainerKey);
			}
			// The flag is taken off the container after being saved, and massageOutput applies it
			// only when the shipment needs carrier integration.
			if(!SCUtil.isVoid(voidTrackingNoFlag)) {
				uiContext.setAttribute(this.getClass().getSimpleName() + "_VoidTrackingNo", voidTrackingNoFlag);
				container.removeAttribute("VoidTrackingNo");
			}
			// ContainerScm is kept only when the container has no ShipmentContainerKey yet.
			// massageOutput then finds the key by matching the Scm in the container list fetched
			// after the change.
			if(!SCUtil.isVoid(containerScm) && SCUtil.isVoid(shipmentContainerKey)) {
				uiContext.setAttribute(this.getClass().getSimpleName() + "_ContainerScm", containerScm);
			}
			
			// save Note into context, remove it before passing to change API 
			Element note = SCXmlUtil.getChildElement(inputEl, "Note");
			if(!SCUtil.isVoid(note)) {
				uiContext.setAttribute(this.getClass().getSimpleName() + "_Note", note);
				// The note is stored before removal because it goes on the order, not the
				// shipment. The order key is only known after the line is read in massageOutput.
				SCXmlUtil.removeNode(note);
			}
		}
		return eInput;
	}
	
	/*
	 * Extract the shipment line key in the massageInput, and perform a
	 * getShipmentLineList to update the shipment line container details
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		logger.debug("Inside UnpackChangeShipmentMashup massageOutput");
		Element shipmentOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		if (logger.isVerboseEnabled()) {
			logger.verbose("Output is :-" + SCXmlUtil.getString(shipmentOutput));
		}
		
		// Post processing shipment status update
		ISFShipmentUtils.updateStatusAccToContainerizedFlag(shipmentOutput, uiContext, null);

		String shLineKey = (String) uiContext.getAttribute(this.getClass().getSimpleName() + "_ShipmentLineKey");
		if(SCUtil.isVoid(shLineKey)) {
			return shipmentOutput;
		} else {
			// Call getShipmentLineList and append ShipmentLine to output
			String getShipmentLineListMashup = (String) uiContext
					.getAttribute(this.getClass().getSimpleName() + "_GetShipmentLineListMashupId");
			// The default line-list mashup is used when the input named none.
			if (SCUtil.isVoid(getShipmentLineListMashup)) {
				getShipmentLineListMashup = "isf.shipment.pack.unpack_getShipmentLineList";
			}
			Element getShipmentLineListInput = SCXmlUtil.createDocument("ShipmentLine")
					.getDocumentElement();
			getShipmentLineListInput.setAttribute("ShipmentLineKey", shLineKey);
			Element getShipmentLineListOutput = (Element) SCUIMashupHelper.invokeMashup(getShipmentLineListMashup,
					getShipmentLineListInput, uiContext);
	
			// Get ShipmentLine from getShipmentLineList output
			Element shipmentLine = SCXmlUtil.getChildElement(getShipmentLineListOutput, "ShipmentLine");
			// Stamp packing instructions on the shipment line
			ShipmentUtils.stampPackingInstructions(getShipmentLineListOutput, shipmentLine);
	
			if (logger.isVerboseEnabled()) {
				logger.verbose("shipmentLine:-" + SCXmlUtil.getString(shipmentLine));
			}
	
			Element note = (Element) uiContext.getAttribute(this.getClass().getSimpleName() + "_Note");
			if (!SCUtil.isVoid(note)) {
				ShipmentUtils.addNoteToOrder(note, SCXmlUtil.getAttribute(shipmentLine, "OrderHeaderKey"), uiContext);
			}
	
			String contDetailsKey = (String) uiContext.getAttribute(this.getClass().getSimpleName() + "_ContainerDetailsKey");
			String shContkey = (String) uiContext.getAttribute(this.getClass().getSimpleName() + "_ShipmentContainerKey");
			
			String containerScm = (String) uiContext.getAttribute(this.getClass().getSimpleName() + "_ContainerScm");
			// The Scm case applies only when no container key was in the input. The shipment's
			// containers are fetched and imported into outEl, and the key of the container with
			// that ContainerScm replaces the void stored key.
			if(!SCUtil.isVoid(containerScm)) {
				Element getShipmentContainerListInputEl = SCXmlUtil.createDocument("Container").getDocumentElement();
				getShipmentContainerListInputEl.setAttribute("ShipmentKey", outEl.getAttribute("ShipmentKey"));
				Element containerListElem = (Element) SCUIMashupHelper.invokeMashup("isf.shipment.pack.containerPack_getShipmentContainerList", getShipmentContainerListInputEl, uiContext);
				SCXmlUtil.importElement(outEl, containerListElem);
				Element container = SCXmlUtil.getXpathElement(outEl, "//Shipment/Containers/Container[@ContainerScm='"+containerScm+"']");
				shContkey = container.getAttribute("ShipmentContainerKey");
			}
			logger.debug("Inside output ContainerDetailsKey:-" + contDetailsKey + " ShipmentLineKey:-" + shLineKey + " ShipmentContainerKey:-" + shContkey );
			Element contDetail = null;
			// A known detail key is the more exact match. Without one, the first detail for the
			// container is chosen: for example container key C1 with no detail key selects
			// ContainerDetail[@ShipmentContainerKey='C1'].
			if(SCUtil.isVoid(contDetailsKey)){
				contDetail = SCXmlUtil.getXpathElement(shipmentLine, "//ShipmentLine/ContainerDetails/ContainerDetail[@ShipmentContainerKey='"+shContkey+"']");
			}else{
				contDetail = SCXmlUtil.getXpathElement(shipmentLine, "//ShipmentLine/ContainerDetails/ContainerDetail[@ContainerDetailsKey='"+contDetailsKey+"']");
			}
			Element containerDetails = SCXmlUtil.getChildElement(shipmentLine, "ContainerDetails");
			// The line's full ContainerDetails list is dropped, so the output line carries only
			// the single detail attached below.
			shipmentLine.removeChild(containerDetails);
			// No matching container detail: build an empty one for the line
			if (SCUtil.isVoid(contDetail)) {
				contDetail = SCXmlUtil.createChild(shipmentLine, "ContainerDetail");
				contDetail.setAttribute("ShipmentLineKey",
						shipmentLine.getAttribute("ShipmentLineKey"));
				contDetail.setAttribute("ShipmentContainerKey", shContkey);
				contDetail.setAttribute("ItemID", shipmentLine.getAttribute("ItemID"));
				contDetail.setAttribute("UnitOfMeasure", shipmentLine.getAttribute("UnitOfMeasure"));
				SCXmlUtil.setAttribute(contDetail, "Quantity", 0);
				SCXmlUtil.setAttribute(contDetail, "QuantityPlaced", 0);
				// Read UOM Display setting and enterprise unit
				String sHideUOMRule = ISFDataProviderUtils.getUOMDisplayRuleValue(uiContext, shipmentOutput.getAttribute("EnterpriseCode"));
				// A rule value of "H" hides the unit of measure and shows only the quantity. Any
				// other value looks up the unit description using the enterprise code and the
				// order line's ItemGroupCode.
				if (!SCUtil.equals("H", sHideUOMRule)) {
					String uomDesc = ISFDataProviderUtils.getUnitOfMeasureDescription(uiContext, shipmentLine.getAttribute("UnitOfMeasure"),
					shipmentOutput.getAttribute("EnterpriseCode"), SCXmlUtil.getChildElement(shipmentLine, "OrderLine", true).getAttribute("ItemGroupCode"));
					contDetail.setAttribute("DisplayUnitOfMeasure", uomDesc);
					contDetail.setAttribute("UOMDisplayFormat", "formattedQty");
				} else {
					contDetail.setAttribute("UOMDisplayFormat", "qtyOnly");
				}
			} else {
				SCXmlUtil.importElement(shipmentLine, contDetail);
			}
			// The enriched line is appended to the change-shipment output, which is what the
			// screen receives.
			SCXmlUtil.importElement(shipmentOutput, shipmentLine);
			if (logger.isVerboseEnabled()) {
				logger.verbose("ContainerDetail:-" + SCXmlUtil.getString(contDetail));
				logger.verbose("UnpackChangeShipmentMashup returning eOutput" + SCXmlUtil.getString(shipmentOutput));
			}
			
			String voidTrackingNoFlag = (String) uiContext.getAttribute(this.getClass().getSimpleName() + "_VoidTrackingNo");
			logger.debug("Output TrackingNo is:-"+voidTrackingNoFlag);
			// The tracking number is voided only when the shipment requires SCAC integration and
			// the input asked for it, both compared case-insensitively to "Y".
			if("Y".equalsIgnoreCase(shipmentOutput.getAttribute("ScacIntegrationRequired")) &&
					"Y".equalsIgnoreCase(voidTrackingNoFlag)) {
				
				voidTrackingNumber(uiContext, shipmentOutput, shContkey);
			}
		}
		return shipmentOutput;
	}

	/**
	 * Does nothing without a container key. It reads the container's TrackingNo and calls the void
	 * mashup only when one exists, reusing the same input element with ShipmentKey added.
	 */
	private void voidTrackingNumber(SCUIContext uiContext, Element shipmentOutput, String shContkey) {
		
		if(SCUtil.isVoid(shContkey)) {
			return;
		}
		Element input = SCXmlUtil.createDocument("Container").getDocumentElement();
		input.setAttribute("ShipmentContainerKey", shContkey);
		Element containerOutput = (Element) SCUIMashupHelper.invokeMashup("isf.shipment.pack.getContainerDetailsToDisplay", input, uiContext);
		String trackingNo = containerOutput.getAttribute("TrackingNo");
		if(!SCUtil.isVoid(trackingNo)) {
			input.setAttribute("ShipmentKey", shipmentOutput.getAttribute("ShipmentKey"));
			Element element =  (Element) SCUIMashupHelper.invokeMashup("isf.shipment.pack.voidTrackingNo", input, uiContext);
		}
	}
}
