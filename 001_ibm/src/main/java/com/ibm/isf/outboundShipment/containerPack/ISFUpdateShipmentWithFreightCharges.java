/*
 * Before the main call, massageInput fetches the shipment's details through a mashup. When
 * ScacIntegrationRequired is "Y", it adds every container's ActualFreightCharge to the shipment's
 * own charge and writes the total onto the input. In every case it writes the sum of all shipment
 * lines' PlacedQuantity as ContainerizedQuantity. After the call, massageOutput reads ShipmentKey
 * and DocumentType from the output and invokes a status-change mashup, choosing the transaction id
 * by document type.
 */
package com.ibm.isf.outboundShipment.containerPack;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Updates shipment totals with freight charges 
 *
 */
public class ISFUpdateShipmentWithFreightCharges extends ISFBaseMashup {

	/**
	 * Prepare input to update the status of the shipment to PACKED
	 * Call getShipmentDetails[finish pack], getShipmentContainerList and getShipmentLineList APIs to set the ActualFreightCharge and ContainerizedQuantity
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		// Check for ScacIntegrationRequired flag
		Element getShipmentDetailsOutput = (Element)SCUIMashupHelper.invokeMashup("isf.shipment.pack.containerPack_getShipmenDetails_finishpack", inputEl, uiContext);
		// The key comes from the details output, not from inputEl, and both list lookups below use
		// it, including the line list that runs outside the SCAC branch.
		String shipmentKey = getShipmentDetailsOutput.getAttribute("ShipmentKey");
		String scacIntegrationRequired = getShipmentDetailsOutput.getAttribute("ScacIntegrationRequired");
		if(SCUIUtils.equals(scacIntegrationRequired, "Y")){
			
			// Set ActualFreightCharge
			double freightChargeAtShipment = SCXmlUtil.getDoubleAttribute(getShipmentDetailsOutput, "ActualFreightCharge");

			
		    // A negative shipment charge is floored before the container charges are added. For
		    // example, -5 with containers of 10 and 2.5 gives 0 + 12.5 = 12.5 rather than 7.5.
		    if (freightChargeAtShipment < 0 )
		    {
		      freightChargeAtShipment = 0;
		    }	
			
			double freightChargeOfAllContainers = 0.0;
			
			Element getShipmentContainerListInputElem = SCXmlUtil.createDocument("Container").getDocumentElement();
			getShipmentContainerListInputElem.setAttribute("ShipmentKey", shipmentKey);
			
			Element getShipmentContainerListOutput = (Element)SCUIMashupHelper.invokeMashup("isf.shipment.pack.pack_getShipmentContainerList", getShipmentContainerListInputElem, uiContext); 
			// getElementsByTagName matches Container elements at any depth in the output, so
			// nested ones are summed too.
			NodeList containerList  = getShipmentContainerListOutput.getElementsByTagName("Container");
			
			for(int i = 0 ; i < containerList.getLength(); i++){
				Element elContainer = (Element)containerList.item(i);
				double freightChargeAtContainer = SCXmlUtil.getDoubleAttribute(elContainer, "ActualFreightCharge");
				
				freightChargeOfAllContainers += freightChargeAtContainer;
			}
			
			freightChargeAtShipment += freightChargeOfAllContainers;

			// This overwrites any ActualFreightCharge already on the input; when the flag is not
			// "Y", the input's charge is left untouched.
			SCXmlUtil.setAttribute(inputEl, "ActualFreightCharge", freightChargeAtShipment);
		}
		
		// Set ContainerizedQuantity on the shipment
		double shipmentContainerizedQuantity = 0.0;
		
		// This step runs whether or not SCAC integration is required.
		Element getShipmentLineListInputElem = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
		getShipmentLineListInputElem.setAttribute("ShipmentKey", shipmentKey);
		
		Element getShipmentLineListOutput = (Element)SCUIMashupHelper.invokeMashup("isf.shipment.pack.containerpack_getShipmentLineList", getShipmentLineListInputElem, uiContext);
		NodeList shipmentLineList = getShipmentLineListOutput.getElementsByTagName("ShipmentLine");
		
		for(int i = 0 ; i < shipmentLineList.getLength(); i++){
			Element elShipmentLine = (Element)shipmentLineList.item(i);
			double placedQuantity = SCXmlUtil.getDoubleAttribute(elShipmentLine, "PlacedQuantity");
			
			// For example, lines with PlacedQuantity 2 and 3 give ContainerizedQuantity 5.0; with
			// no lines it stays 0.0.
			shipmentContainerizedQuantity += placedQuantity;
		}
		
		SCXmlUtil.setAttribute(inputEl, "ContainerizedQuantity", shipmentContainerizedQuantity);
        
		return inputEl;
	}

	/**
	 * Update shipment status to packed
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		String shipmentKey = outEl.getAttribute("ShipmentKey");
		
		Element changeShipmentStatusInputElem = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		changeShipmentStatusInputElem.setAttribute("ShipmentKey", shipmentKey);
		
		// Only DocumentType "0006" selects the ".0006" transaction id; any other or empty value
		// uses the plain PACK_SHIPMENT_COMPLETE.
		if(SCUIUtils.equals(outEl.getAttribute("DocumentType"), "0006")){
			changeShipmentStatusInputElem.setAttribute("TransactionId", "PACK_SHIPMENT_COMPLETE.0006");
		}
		else{
			changeShipmentStatusInputElem.setAttribute("TransactionId", "PACK_SHIPMENT_COMPLETE");
		}
		
		// The status-change result is discarded and the mashup output is returned as received.
		SCUIMashupHelper.invokeMashup("isf.shipment.pack.containerPack_changeShipmentStatusToPacked", changeShipmentStatusInputElem, uiContext);
		
		return outEl;
	}

}
