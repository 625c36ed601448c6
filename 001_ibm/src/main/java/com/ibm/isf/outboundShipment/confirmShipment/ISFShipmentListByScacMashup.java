/*
 * Confirms all shipments for a carrier SCAC. massageInput stores SCAC and DocumentType in the UI
 * context and leaves them on the request. When the output has records, the first Shipment's
 * ScacIntegrationRequired flag chooses the path. With Y, another mashup adds all containers for
 * the SCAC to the manifest and confirms, and its response becomes this mashup's output. Otherwise
 * the packed shipments for the SCAC and DocumentType are fetched and confirmed one by one, and the
 * failure count is stamped as TotalFailures.
 */
package com.ibm.isf.outboundShipment.confirmShipment;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

public class ISFShipmentListByScacMashup extends ISFBaseMashup { 
	
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);

		// Unlike the other attributes moved into the context, these are not removed, so the
		// backend still receives them.
		String scac = SCXmlUtil.getAttribute(eInput, "SCAC");
		String documentType = SCXmlUtil.getAttribute(eInput,"DocumentType");
		
		ISFMashupUtils.addAttributeToUIContext(uiContext, "SCAC", this, scac);
		ISFMashupUtils.addAttributeToUIContext(uiContext, "DocumentType", this, documentType);
		
		return eInput;

	}


	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		String scacInContext = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "SCAC", this, true);
		String documentTypeInContext = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "DocumentType", this, true);
		
		// If the output document is empty dont do any processing
		if (!SCUIUtils.isVoid(eOutput) && !SCUIUtils.equals(eOutput.getAttribute("TotalNumberOfRecords"),"0")) {
			
			// Check if ScacIntegrationRequired from Shipment document retruns Y
			Element shipmentEle = SCXmlUtil.getChildElement(eOutput, "Shipment");
			// Only the first Shipment's flag is read, and it decides the path for the whole SCAC.
			if (SCUIUtils.equals("Y", shipmentEle.getAttribute("ScacIntegrationRequired"))){
				// Mashup call isf.shipment.ship-packages.confirmShipment_addContainersToManifestAndConfirm
				Element addAllContToManifestInputEle = SCXmlUtil.createDocument("Container").getDocumentElement();
				Element shipmentElement = SCXmlUtil.createChild(addAllContToManifestInputEle, "Shipment");
				shipmentElement.setAttribute("SCAC", scacInContext);
				// The returned element replaces eOutput, so the caller receives that mashup's
				// response instead of the shipment list.
				eOutput = (Element) SCUIMashupHelper.invokeMashup("isf.shipment.ship-packages.confirmShipment_addContainersToManifestAndConfirm", addAllContToManifestInputEle, uiContext);

			} else {

				/*
				 * ScacIntegrationRequired is not Y: get the packed shipments for the SCAC,
				 * confirm each of them and set the total number of failures
				 * in TotalFailures attribute of output document
				 */

				// Fire getShipmentList to get the list of Shipments 
				Element shipWithScacInputEle =SCXmlUtil.createDocument("Shipment").getDocumentElement();
				shipWithScacInputEle.setAttribute("SCAC", scacInContext);
				shipWithScacInputEle.setAttribute("DocumentType", documentTypeInContext);

				//Mashup call
				Element shipmentListOutput = (Element) SCUIMashupHelper.invokeMashup("isf.shipment.ship-packages.confirmShipment_getShipmentListForPackedStatusOnly", shipWithScacInputEle, uiContext);

				//Confirm the shipments fetched..
				int totalFailures = confirmShipments(shipmentListOutput, uiContext);
				// For example, five shipments where two confirmations throw give TotalFailures
				// "2".
				eOutput.setAttribute("TotalFailures", String.valueOf(totalFailures));

			}
		}

		return eOutput;

	}

	/**
	 * Each Shipment child is passed as-is as the confirm input. A failure is counted and the loop
	 * continues, so one bad shipment does not stop the rest. An empty list returns 0.
	 */
	private static int confirmShipments( Element shipmentListOutput, SCUIContext uiContext){

		int totalFailures=0;

		ArrayList<Element> shipmentList = SCXmlUtil.getChildren(shipmentListOutput, "Shipment");
		Iterator<Element> itr = shipmentList.iterator();
		while(itr.hasNext()){
			Element shipment = itr.next();
			try{
				SCUIMashupHelper.invokeMashup("isf.shipment.ship-packages.confirmShipment_confirmShipment", shipment, uiContext);
			}catch(Exception e){
				// The exception is swallowed; only the count survives, not which shipment failed.
				totalFailures++;
			}

		}

		return totalFailures;
	}
}
