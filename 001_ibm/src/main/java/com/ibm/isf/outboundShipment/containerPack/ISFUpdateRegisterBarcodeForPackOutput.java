/*
 * Adjusts a pack-by-barcode mashup in two phases that share a flag in the UI context. The input
 * phase marks the request as a draft container when no ShipmentContainerKey was sent. The output
 * phase updates the shipment status from its containerized flag and appends a fresh container list
 * for draft containers. When the first item found carries a Model classification code, it fetches
 * that item's distinct attributes and joins their values into a VariationAttrs string on the order
 * line.
 */
package com.ibm.isf.outboundShipment.containerPack;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.outboundShipment.common.ISFShipmentUtils;
import com.ibm.isf.receiving.shipment.utils.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFUpdateRegisterBarcodeForPackOutput extends ISFBaseMashup {
	private static YFCLogCategory logger = YFCLogCategory.instance(ISFUpdateRegisterBarcodeForPackOutput.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element shipmentContextualInfoElem = SCXmlUtil.getChildElement(inputEl, "ShipmentContextualInfo");
		String shipmentContainerKey = SCXmlUtil.getAttribute(shipmentContextualInfoElem, "ShipmentContainerKey");
		// An empty key means the scan packs into a container not yet saved; the flag is stored
		// against this mashup instance for massageOutput to read.
		if(SCUIUtils.isVoid(shipmentContainerKey)){
			ISFMashupUtils.addAttributeToUIContext(uiContext,"isDraftContainer",this,"Y");
		}
		return inputEl;
	}
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,	SCUIContext uiContext) {
		logger.debug("Inside UpdateRegisterBarcodeForPackOutput massageOutput");
		Element shipmentOutput=SCXmlUtil.getChildElement(outEl, "Shipment");
		if(logger.isVerboseEnabled())
			logger.verbose("Output is :-"+ SCXmlUtil.getString(shipmentOutput));
		ISFShipmentUtils.updateStatusAccToContainerizedFlag(shipmentOutput, uiContext, null);
		// Reads the flag set in massageInput; if that phase did not set it, the value does not
		// equal Y and the container list is not fetched.
		String isDraftContainer =(String)ISFMashupUtils.getAttributeFromUIContext(uiContext,"isDraftContainer",this);
		Element shipmentElem = SCXmlUtil.getChildElement(outEl, "Shipment");
		String shipmentKey = SCXmlUtil.getAttribute(shipmentElem, "ShipmentKey");
		if(SCUIUtils.equals(isDraftContainer, "Y")){
			Element getShipmentContainerListInputEl = SCXmlUtil.createDocument("Container").getDocumentElement();
			getShipmentContainerListInputEl.setAttribute("ShipmentKey", shipmentKey);
			// The list is imported as a child of outEl, so the caller also receives the containers
			// saved for the draft.
			Element containerListElem = (Element)SCUIMashupHelper.invokeMashup("isf.shipment.pack.containerPack_getShipmentContainerList", getShipmentContainerListInputEl, uiContext);
			SCXmlUtil.importElement(outEl, containerListElem);
		}
		String model = null;
		// The XPath starts at the document root, so it returns the first ItemDetails under any
		// ShipmentLine's OrderLine, and only that item is enriched.
		Element itemDetailsElem = SCXmlUtil.getXpathElement(shipmentElem,"//Shipment/ShipmentLine/OrderLine/ItemDetails");
		Element classificatonCodesElem = SCXmlUtil.getChildElement(itemDetailsElem, "ClassificationCodes");
		if (!SCUIUtils.isVoid(classificatonCodesElem)) {
			model = SCXmlUtil.getAttribute(classificatonCodesElem, "Model");
		}
		if (!SCUIUtils.isVoid(model)) {
			Element inputEl = SCXmlUtil.createDocument("Item").getDocumentElement();
			SCXmlUtil.setAttribute(inputEl, "ItemID", SCXmlUtil.getAttribute(itemDetailsElem, "ItemID"));
			SCXmlUtil.setAttribute(inputEl, "UnitOfMeasure", SCXmlUtil.getAttribute(itemDetailsElem, "UnitOfMeasure"));
			Element itemAttributeGroupTypeList = SCXmlUtil.createChild(inputEl, "ItemAttributeGroupTypeList");
			Element itemAttributeGroupType = SCXmlUtil.createChild(itemAttributeGroupTypeList, "ItemAttributeGroupType");
			SCXmlUtil.setAttribute(itemAttributeGroupType, "ItemAttributeGroupType", "DISTINCT_ATTRIBUTES");
			// Asks for the item's DISTINCT_ATTRIBUTES group, keyed by the ItemID and UnitOfMeasure
			// read from the item details.
			Element getCompleteItemListOutput = (Element)SCUIMashupHelper.invokeMashup("isf.common.getCompleteItemList", inputEl, uiContext);
			Element AttributeListElem = ShipmentUtils.updateShipmentLineVariationAttributes(getCompleteItemListOutput);
			if (!SCUIUtils.isVoid(AttributeListElem)) {
				SCXmlUtil.importElement(itemDetailsElem, AttributeListElem);
			}
			// Collects every Attribute below the item details, both the newly imported ones and
			// any that were already present.
			NodeList attributelList = itemDetailsElem.getElementsByTagName("Attribute");
			String variations = "";
			String variation = "";
			for(int j =0; j < attributelList.getLength(); j++) {
				Element attrElem = (Element)attributelList.item(j);
				variation = "";
				variation = attrElem.getAttribute("Value");
				// Values are joined with the localized PipeSymbol padded by spaces; values Red and
				// L give "Red | L" when PipeSymbol resolves to "|".
				if(j==0) {
					variations = variation;
				} else {
					variations = variations + " "+ SCUILocalizationHelper.getString(uiContext, "PipeSymbol")+" " + variation;
				}
			}
			// The string is written to the OrderLine of the first ShipmentLine child of the
			// shipment.
			Element shipmentLineElem = SCXmlUtil.getChildElement(shipmentElem, "ShipmentLine");
			Element orderLine = SCXmlUtil.getChildElement(shipmentLineElem, "OrderLine");
			orderLine.setAttribute("VariationAttrs", variations);
		}
		return outEl;
	}
}
