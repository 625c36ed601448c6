/*
 * Enriches a shipment line list for the pack screen. massageInput saves the container and shipment
 * keys in the UI context and drops the container key from the request. If massageOutput finds no
 * container key, it stamps packing instructions and variation data on each line. With a key, it
 * also fetches that container's details and copies into each line its matching ContainerDetail.
 * prepareVariationAttrs joins an item's attribute values into a VariationAttrs string on the order
 * line.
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

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFPackGetShipmentLineListMashup extends ISFBaseMashup {

	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// A void input stores nothing in the context; ShipmentKey stays on the request while the
		// container key is removed.
		if(!SCUtil.isVoid(inputEl)) {
			ISFMashupUtils.addAttributeToUIContext(
					uiContext, "pack_ShipmentContainerKey", this, inputEl.getAttribute("ShipmentContainerKey") );
			ISFMashupUtils.addAttributeToUIContext(
					uiContext, "pack_ShipmentKey", this,  inputEl.getAttribute("ShipmentKey"));
			inputEl.removeAttribute("ShipmentContainerKey");
		}
		return inputEl;
	}

	@Override
	public Element massageOutput(Element eOutput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if(SCUIUtils.isVoid(eOutput)) {
			return eOutput;
		}
		String shipmentKey  = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "pack_ShipmentKey", this);
		String shpContKey   = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "pack_ShipmentContainerKey", this);
		// With no saved container key, lines get instructions and variations but no container
		// quantities.
		if(SCUtil.isVoid(shpContKey)){
			NodeList shpLineList= eOutput.getElementsByTagName("ShipmentLine");
			for (int i = 0; i < shpLineList.getLength(); i++) {
				Element shpLine = (Element) shpLineList.item(i);
				ShipmentUtils.stampPackingInstructions(eOutput, shpLine);
				Element orderLine = SCXmlUtil.getChildElement(shpLine , "OrderLine");
				Element itemDetailsElem=null;
				if(!SCUtil.isVoid(orderLine)) {
					itemDetailsElem = SCXmlUtil.getChildElement(orderLine, "ItemDetails");
				}
				//Call to append pack processing related variation attributes
				ShipmentUtils.appendVariationItemDetails(itemDetailsElem, uiContext);
				prepareVariationAttrs(uiContext, itemDetailsElem, orderLine);
			}
			return eOutput;
		}

		Element getShipmentContainerDetailsInputElem = SCXmlUtil.createDocument("Container").getDocumentElement();
		getShipmentContainerDetailsInputElem.setAttribute("ShipmentKey",shipmentKey);
		getShipmentContainerDetailsInputElem.setAttribute("ShipmentContainerKey",shpContKey);
		Element getShipmentContainerDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("isf.shipment.pack.containerPack_getShipmentContainerDetails", getShipmentContainerDetailsInputElem, uiContext);
		NodeList shpLineList= eOutput.getElementsByTagName("ShipmentLine");
		for (int i = 0; i < shpLineList.getLength(); i++) {
			Element shpLine = (Element) shpLineList.item(i);
			ShipmentUtils.stampPackingInstructions(eOutput, shpLine);
			// The container's details are scanned again for each line, and the break keeps only
			// the first ContainerDetail whose ShipmentLineKey matches.
			NodeList contDetailList = getShipmentContainerDetailsOutput.getElementsByTagName("ContainerDetail");
			for (int j = 0; j < contDetailList.getLength(); j++) {
				Element contDetail = (Element) contDetailList.item(j);
				if(shpLine.getAttribute("ShipmentLineKey").equals(contDetail.getAttribute("ShipmentLineKey"))) {
					// The fetched detail is given QuantityPlaced "0" before it is imported, so
					// every imported detail carries that attribute.
					if(SCUtil.isVoid(contDetail.getAttribute("QuantityPlaced"))){
						contDetail.setAttribute("QuantityPlaced", "0");
					}
					SCXmlUtil.importElement(shpLine, contDetail);
					break;
				 }
			}
			Element orderLine = SCXmlUtil.getChildElement(shpLine , "OrderLine");
			Element itemDetailsElem=null;
			if(!SCUtil.isVoid(orderLine)) {
				itemDetailsElem = SCXmlUtil.getChildElement(orderLine, "ItemDetails");
			}
			//Call to append pack processing related variation attributes
			ShipmentUtils.appendVariationItemDetails(itemDetailsElem, uiContext);
			prepareVariationAttrs(uiContext, itemDetailsElem, orderLine);
		}

		return eOutput;
	}

	/**
	 * Sets VariationAttrs only when ItemDetails has a ClassificationCodes element with a non-void
	 * Model. For example, values Red and L with a PipeSymbol of "|" give "Red | L".
	 */
	private void prepareVariationAttrs(SCUIContext uiContext,
			Element itemDetailsElem, Element orderLine) {
		Element classificatonCodesElem = SCXmlUtil.getChildElement(itemDetailsElem, "ClassificationCodes");
		String model =null;
		if(!SCUIUtils.isVoid(classificatonCodesElem)){
			model = SCXmlUtil.getAttribute(classificatonCodesElem, "Model");
		}
		if(!SCUIUtils.isVoid(model)) {
			// Join the attribute values, separated by the localized pipe symbol
			NodeList attributelList = itemDetailsElem.getElementsByTagName("Attribute");
			String variations = "";
			String variation ="";
			for (int j=0;j < attributelList.getLength(); j++ ) {
				Element attrElem = (Element)attributelList.item(j);
				variation="";
				variation = attrElem.getAttribute("Value");
				if(j==0) {
					variations=variation;
				}else {
					variations=variations+" "+SCUILocalizationHelper.getString(uiContext, "PipeSymbol")+" "+variation;
				}
			}
			orderLine.setAttribute("VariationAttrs", variations);
		}
	}
}
