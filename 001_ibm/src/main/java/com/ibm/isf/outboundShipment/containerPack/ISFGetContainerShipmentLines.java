/*
 * Enriches the shipment lines returned for the pack screen. massageInput saves the shipment and
 * container keys in the UI context and strips the container key from the request, and
 * massageOutput reads both back. With no container key, each ShipmentLine gets packing
 * instructions and item variation text. With a container key, a container details mashup is also
 * called, and each line's matching ContainerDetail is added under that line.
 */
package com.ibm.isf.outboundShipment.containerPack;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.receiving.shipment.utils.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetContainerShipmentLines extends ISFBaseMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		if(!SCUtil.isVoid(inputEl))
		{
			
			// Both keys are parked in the UI context because massageOutput cannot see the request.
			// The container key is then removed so it is not passed on to the underlying call,
			// while ShipmentKey stays in the request.
			ISFMashupUtils.addAttributeToUIContext(uiContext, "pack_ShipmentContainerKey", this,inputEl.getAttribute("ShipmentContainerKey"));
			ISFMashupUtils.addAttributeToUIContext(uiContext, "pack_ShipmentKey", this,inputEl.getAttribute("ShipmentKey"));
			inputEl.removeAttribute("ShipmentContainerKey");
		}
		
		return inputEl;
	}
	
	@Override
	public Element massageOutput(Element eOutput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		if (SCUIUtils.isVoid(eOutput))
		{
			return eOutput;
		}
		
		String shipmentKey = (String) ISFMashupUtils.getAttributeFromUIContext(
				uiContext, "pack_ShipmentKey", this);
		String shpContKey = (String) ISFMashupUtils.getAttributeFromUIContext(
				uiContext, "pack_ShipmentContainerKey", this);
		
		// Without a container key there is nothing to look up container details by, so lines get
		// only packing instructions and variation text.
		if(SCUtil.isVoid(shpContKey))
		{
			NodeList shpLineList = eOutput.getElementsByTagName("ShipmentLine");
			for (int i = 0; i < shpLineList.getLength(); i++) 
			{
				Element shpLine = (Element) shpLineList.item(i);
				ShipmentUtils.stampPackingInstructions(eOutput, shpLine);
				
				Element orderLine = SCXmlUtil.getChildElement(shpLine, "OrderLine");
				Element itemDetailsElem = null;
				if (!SCUtil.isVoid(orderLine)) 
				{
					itemDetailsElem = SCXmlUtil.getChildElement(orderLine,"ItemDetails");
				}
				
				ShipmentUtils.appendVariationItemDetails(itemDetailsElem, uiContext);
				prepareVariationAttrs(uiContext, itemDetailsElem, orderLine);
			}
			return eOutput;
		}
		
		
		//Invoking getShipmentContainerDetails to get the container details of each shipment line
		Document getShipmentContainerDetailsInput = SCXmlUtil
				.createDocument("Container");
		Element getShipmentContainerDetailsInputElem = getShipmentContainerDetailsInput
				.getDocumentElement();
		getShipmentContainerDetailsInputElem.setAttribute("ShipmentKey",
				shipmentKey);
		getShipmentContainerDetailsInputElem.setAttribute("ShipmentContainerKey", shpContKey);

		// One call fetches all container details for the shipment and container, and the loop
		// below matches them to lines in memory.
		Element getShipmentContainerDetailsOutput = (Element) SCUIMashupHelper
				.invokeMashup(
						"isf.shipment.summary.getShipmentContainerDetails",
						getShipmentContainerDetailsInputElem, uiContext);

		NodeList shpLineList = eOutput.getElementsByTagName("ShipmentLine");
		for (int i = 0; i < shpLineList.getLength(); i++) 
		{
			Element shpLine = (Element) shpLineList.item(i);
			ShipmentUtils.stampPackingInstructions(eOutput, shpLine);
			// For each line, the first ContainerDetail whose ShipmentLineKey equals the line's is
			// added under it and the search stops; a line with no match gets no detail. Example:
			// line key L2 checked against details for L1 and L2 takes the second detail.
			NodeList contDetailList = getShipmentContainerDetailsOutput.getElementsByTagName("ContainerDetail");
			for(int j=0; j<contDetailList.getLength();j++)
			{
				Element contDetail = (Element) contDetailList.item(j);
				if(shpLine.getAttribute("ShipmentLineKey").equals(contDetail.getAttribute("ShipmentLineKey")))
				{
					SCXmlUtil.importElement(shpLine, contDetail);
					break;
				}
			}
			
			Element orderLine = SCXmlUtil.getChildElement(shpLine, "OrderLine");
			Element itemDetailsElem = null;
			if (!SCUtil.isVoid(orderLine)) 
			{
				itemDetailsElem = SCXmlUtil.getChildElement(orderLine,"ItemDetails");
			}

			ShipmentUtils.appendVariationItemDetails(itemDetailsElem, uiContext);
			prepareVariationAttrs(uiContext, itemDetailsElem, orderLine);
			
		}
		
		return eOutput;
	}
	/**
	 * Builds VariationAttrs on the order line from the item's Attribute values, but only when the
	 * item's ClassificationCodes carries a non-empty Model; otherwise the order line is left
	 * untouched.
	 */
	private void prepareVariationAttrs(SCUIContext uiContext,
			Element itemDetailsElem,Element orderLine) {
		Element classificatonCodesElem = SCXmlUtil.getChildElement(itemDetailsElem, "ClassificationCodes");
		String model = null;
		if (!SCUIUtils.isVoid( classificatonCodesElem))
		{
			model = SCXmlUtil.getAttribute(classificatonCodesElem, "Model");
		}
		
		if (!SCUIUtils.isVoid(model))
		{
			// getElementsByTagName finds Attribute elements at any depth under ItemDetails, in
			// document order.
			NodeList attributelList = itemDetailsElem.getElementsByTagName("Attribute");
			String variations = "";
			String variation = "";
			for (int j = 0; j < attributelList.getLength(); j++) 
			{
				Element attrElem = (Element) attributelList.item(j);
				variation = "";
				
				variation = attrElem.getAttribute("Value");
				
				// Values are joined with the localized PipeSymbol string padded by spaces. Values
				// Red and L give "Red <pipe> L", where <pipe> is that string; a single value is
				// used alone, and no Attribute elements give an empty string.
				if (j == 0)
				{
					variations = variation;
				}
				else
				{
					variations = variations+" "+SCUILocalizationHelper.getString(uiContext, "PipeSymbol")+" "+variation;
				}
				
			}
			orderLine.setAttribute("VariationAttrs", variations);
			

		}
	}
	
}
