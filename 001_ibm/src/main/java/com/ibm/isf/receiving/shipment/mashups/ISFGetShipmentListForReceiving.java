/*
 * Paginated shipment search for receiving. For page-wrapped input, it keeps the caller's
 * ComplexQuery across base input processing and strips empty attributes from the API input. Before
 * the API call, it moves the InvokedFromEntity attribute from the API input into the UI context.
 * After the call, it reads that value back to pick the not-found error when no Shipment is
 * returned; otherwise it narrows the list to receivable shipments. Each shipment then gains its
 * expected day and time, expected status when Status is 1400, and the CaseContentEntryRequired
 * receiving preference.
 */
package com.ibm.isf.receiving.shipment.mashups;

import com.ibm.isf.common.mashups.ISFBasePaginatedMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.receiving.shipment.utils.ISFReceivingUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetShipmentListForReceiving extends ISFBasePaginatedMashup {
	private static YFCLogCategory cat = YFCLogCategory.instance(ISFGetShipmentListForReceiving.class.getName());
	
	@Override
	public Element massageInput(Element inputEl,SCUIMashupMetaData mashupMetaData,SCUIContext uiContext){
        if(inputEl.getNodeName().equalsIgnoreCase("page"))
        {
        	Element shipmentElem = SCXmlUtil.getXpathElement(inputEl, "API/Input/Shipment");
        	Element compQuery = SCXmlUtil.getXpathElement(inputEl, "API/Input/Shipment/ComplexQuery");
        	// Copied first, so the caller's ComplexQuery can be restored exactly after base
        	// processing, whatever that processing does to it.
        	Element compQuery_clone = SCXmlUtil.getCopy(compQuery);
        	inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);   
        	// put the complex query copied above back after the base processing
        	shipmentElem = SCXmlUtil.getXpathElement(inputEl, "API/Input/Shipment");
        	compQuery = SCXmlUtil.getXpathElement(inputEl, "API/Input/Shipment/ComplexQuery"); 
        	// Without an original ComplexQuery, nothing is swapped.
        	if(!SCUIUtils.isVoid(compQuery_clone))
        	{
	        	shipmentElem.removeChild(compQuery);
	        	SCXmlUtil.importElement(shipmentElem, compQuery_clone);
	        }
	        ISFMashupUtils.removeEmptyAttributes(SCXmlUtil.getXpathElement(inputEl, "API/Input"));
        }
        else
        	inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
        return inputEl;
	}
	
	@Override
	public void massageAPIInput(Element inEl,SCUIMashupMetaData mashupMetaData,SCUIContext uiContext){
		super.massageAPIInput(inEl, mashupMetaData, uiContext);
		if(SCUtil.isVoid(inEl))
			return;
		
		// Stores the entity type under this mashup in the UI context and removes it from the API
		// input. massageAPIOutput can still read it back.
		ISFMashupUtils.addAttributeToUIContext(uiContext, "InvokedFromEntity", this, SCXmlUtil.getAttribute(inEl, "InvokedFromEntity"));
		inEl.removeAttribute("InvokedFromEntity");
	}
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element el = super.massageOutput(outEl, mashupMetaData, uiContext);
        return el;
    }
	
	@Override
	public void massageAPIOutput(Element outEl,SCUIMashupMetaData mashupMetaData,SCUIContext uiContext){
		super.massageAPIOutput(outEl, mashupMetaData, uiContext);
		
		if(SCUtil.isVoid(outEl))
			return;

		String invokedFromEntity = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "InvokedFromEntity", this, true);
		
		NodeList shipmentList=outEl.getElementsByTagName("Shipment");
		// Package and Order select their own not-found messages. Any other value, including none,
		// gives the shipment message.
		if(shipmentList.getLength() == 0){
			if("Package".equals(invokedFromEntity))
				ISFMashupUtils.throwError("ApiError_noPackageBarcodeTranslation","Package not found.");
			else if("Order".equals(invokedFromEntity))
				ISFMashupUtils.throwError("ApiError_noOrderBarcodeTranslation","Order not found.");
			else
				ISFMashupUtils.throwError("ApiError_noShipmentBarcodeTranslation","Shipment not found.");
		}
		else{
			// addAdditionalData below works on the element this call returns.
			outEl = ISFReceivingUtils.getReceivableShipmentsFromShipmentList(outEl, uiContext);
		}
		if ( cat.isVerboseEnabled() ){
			cat.verbose("Mashup output is: " + SCXmlUtil.getString(outEl));
		}
		// Also reached after the not-found branch if the error helper returns. With no Shipment
		// elements, it then does nothing.
		addAdditionalData(outEl, mashupMetaData, uiContext);
	}
	
	public void addAdditionalData(Element outEl,SCUIMashupMetaData mashupMetaData,SCUIContext uiContext){
		if(outEl==null)
			return;
		
		Element shipmentElem = null;
		NodeList shipmentList=outEl.getElementsByTagName("Shipment");
		if(shipmentList==null || shipmentList.getLength() <= 0)
			return;
		
		//set expected delivery day and time attributes into the output
		for(int i =0;i<shipmentList.getLength();i++){
			shipmentElem = (Element) shipmentList.item(i);
			if(SCUIUtils.isVoid(shipmentElem))
				continue;
			// Each helper returns the element to keep working on, so the loop reassigns it before
			// the next step.
			shipmentElem = ISFReceivingUtils.addExpectedDayAndTimeToShipmentNode(shipmentElem, uiContext);
			
			//Add expected status data into output XML, if Shipment Status is 1400
			if(shipmentElem.getAttribute("Status").equals("1400"))
				shipmentElem = ISFReceivingUtils.addExpectedStatusToShipmentNode(shipmentElem, uiContext);
			// The receiving preference is looked up once per shipment, so a page of N shipments
			// makes N lookups.
			Element recPrefOutput=ISFReceivingUtils.getReceivingPrefernce(shipmentElem,uiContext);
			shipmentElem.setAttribute("CaseContentEntryRequired", recPrefOutput.getAttribute("CaseContentEntryRequired"));
		}
	}
}
