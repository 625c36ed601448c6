/*
 * Resolves a scanned barcode to a shipment ready for packing. massageInput saves BarCodeData in
 * the UI context. massageOutput reads the barcode translation result, and when it holds no
 * Translation it falls back to looking the barcode up as an item ID through getItemList. Once an
 * item ID is known, getShipmentToPack asks for a shipment containing that item, and its serial
 * when present, and that shipment is added to the output stamped with item, unit, quantity and
 * serial. Each failure sets an ErrorCode attribute on the output instead of throwing.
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

public class ISFGetShipmentByItem extends ISFBaseMashup {
	private static YFCLogCategory logger = YFCLogCategory
			.instance(ISFGetShipmentByItem.class.getName());
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		if (!SCUIUtils.isVoid(inputEl)) {
			// Saved so massageOutput can reuse the raw scan when the translation finds nothing.
			String barCodeData = SCXmlUtil.getAttribute(inputEl, "BarCodeData");
			ISFMashupUtils.addAttributeToUIContext(uiContext, "BarCodeData",
					this, barCodeData);
		}
		return inputEl;
		
	}
	

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(outEl))
			return null;
		
		String barCodeData = (String) ISFMashupUtils
					.getAttributeFromUIContext(uiContext, "BarCodeData",
							this,  true);
		
		
		
		// These stay empty unless a single item is resolved. An empty itemID at the end skips the
		// shipment lookup, so any ErrorCode set earlier is returned without a shipment.
		String itemID = "";
		String uom = "";
		String qty = "";
		String serialNo = "";
		boolean isSerialTracked = false;
		
		NodeList translationList = outEl.getElementsByTagName("Translation");
		if (!SCUIUtils.isVoid(translationList)&& translationList.getLength() != 0) {
			// Several translations are ambiguous, so the error is set and itemID stays empty.
			if(translationList.getLength()>1) 
			{
				outEl.setAttribute("ErrorCode","ApiError_multipleBarcodeTranslation");
			}
			
			else 
			{
				Element itemInfo = SCXmlUtil.getChildElement((Element)translationList.item(0), "ItemContextualInfo");
				isSerialTracked = SCXmlUtil.getBoolean(itemInfo.getAttribute("IsSerialTracked"));
				
				Element serialDetail = SCXmlUtil.getChildElement(itemInfo, "SIMSerialDetail");
				if(!SCUtil.isVoid(serialDetail))
				{
					serialNo = serialDetail.getAttribute("serialNo");
				}
				itemID = itemInfo.getAttribute("ItemID");
				uom = itemInfo.getAttribute("InventoryUOM");
				qty = itemInfo.getAttribute("Quantity");
				// A serial-tracked item must arrive with its serial number from the scan;
				// otherwise the output is returned at once with the error.
				if(isSerialTracked&& SCUtil.isVoid(serialNo))
				{
					outEl.setAttribute("ErrorCode","ApiError_itemIdScannedForSerialisedItem");
					return outEl;
				}
				
			}
		}
		
		else 
		{
			// With no translation, the barcode itself is tried as an item ID, and quantity is
			// taken as one unit.
			Element item = getItemList(barCodeData, uiContext, outEl);
			if(!YFCObject.isVoid(item))
			{
				itemID = item.getAttribute("ItemID");
				uom = item.getAttribute("UnitOfMeasure");
				qty = "1";
				isSerialTracked = SCXmlUtil.getBoolean(SCXmlUtil.getChildElement(item, "InventoryParameters").getAttribute("IsSerialTracked"));
				// An item ID scan carries no serial number, so a serial-tracked item stops here.
				if(isSerialTracked)
				{
					outEl.setAttribute("ErrorCode","ApiError_itemIdScannedForSerialisedItem");
					return outEl;
				}
			}
		}
		
		if(!YFCObject.isVoid(itemID))
		{
			
			// Example: a translated serial-tracked item with serial S1 yields a shipment looked up
			// by item and S1, stamped with ItemID, UnitOfMeasure, Quantity and SerialNo S1. If no
			// shipment comes back, the not-found error is set instead.
			Element shipment = getShipmentToPack(itemID,serialNo,uiContext);
			if(!SCUtil.isVoid(shipment))
			{
				shipment.setAttribute("ItemID",itemID);
				shipment.setAttribute("UnitOfMeasure",uom);
				shipment.setAttribute("Quantity",qty);
				shipment.setAttribute("SerialNo",serialNo);
				SCXmlUtil.importElement(outEl, shipment);
			}
			else
			{
				outEl.setAttribute("ErrorCode", "ApiError_ShipmentNotFoundForItemPack");
			}
		}
			
		
		
		return outEl;
	}

	/**
	 * Builds a Shipment request with one ShipmentLine carrying the item, adding a
	 * ShipmentTagSerial only when a serial is given, and returns the first Shipment child of the
	 * result.
	 */
	private Element getShipmentToPack(String itemID,String serialNo,SCUIContext uiContext)
	{
		Element getShipmentListInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		Element shpLines = SCXmlUtil.createChild(getShipmentListInput,"ShipmentLines");
		Element shpLine = SCXmlUtil.createChild(shpLines,"ShipmentLine");
		shpLine.setAttribute("ItemID",itemID);
		if(!SCUtil.isVoid(serialNo))
		{
			Element shpTagSerial = SCXmlUtil.createChild(SCXmlUtil.createChild(shpLine,"ShipmentTagSerials"),"ShipmentTagSerial");
			shpTagSerial.setAttribute("SerialNo", serialNo);
		}
		
		if(logger.isVerboseEnabled())
		{
			logger.verbose("=====input="+SCXmlUtil.getString(getShipmentListInput));
		}
		
		Element getShipmentListOutput = (Element) SCUIMashupHelper.invokeMashup("isf.shipment.pack.getShipmentForPackItem", getShipmentListInput, uiContext);
		
		if(logger.isVerboseEnabled())
		{
			logger.verbose("=====output="+SCXmlUtil.getString(getShipmentListOutput));
		}
		
		return SCXmlUtil.getChildElement(getShipmentListOutput, "Shipment");
	}
	
	
	/**
	 * Sets an error code on output when zero or several items match, and then returns null.
	 * Otherwise the single matching item is returned.
	 */
	private Element getItemList(String itemID,SCUIContext uiContext, Element output) {
		Element getItemListInput = SCXmlUtil.createDocument("Item")
				.getDocumentElement();
		getItemListInput.setAttribute("ItemID", itemID);
		Element getItemListOutput = (Element) SCUIMashupHelper.invokeMashup(
				"isf.shipment.pack.getItemListForAnItem", getItemListInput,
				uiContext);
		NodeList itemList = getItemListOutput.getElementsByTagName("Item");
		if (itemList.getLength() > 1) {
			output.setAttribute("ErrorCode",
					"ApiError_multipleBarcodeTranslation");
			return null;
		} else if (itemList.getLength() == 0) {
			// With zero items the caller gets null and keeps an empty itemID, so it skips the
			// shipment search and this error stays on the output.
			output.setAttribute("ErrorCode", "ApiError_noBarcodeTranslation");
			
		} 
		return (Element) itemList.item(0);
	}


}
