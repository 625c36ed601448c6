/*
 * Enriches each Shipment in a paginated shipment-list API output before it reaches the screen. It
 * copies the line count into TotalLines, then subtracts one for each line whose order line has
 * KitCode BUNDLE, for PICK and SHP shipments. For PICK shipments it also copies the first order
 * line's PersonInfoMarkFor onto the shipment. massageInput only delegates to the paginated base
 * class.
 */
package com.ibm.isf.outboundShipment.common;

import com.ibm.isf.common.mashups.ISFBasePaginatedMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class ISFMassageGetShipmentListOutput extends ISFBasePaginatedMashup {

	private static final String PICK_DELIVERY_METHOD = "PICK";
	private static final String SHIP_DELIVERY_METHOD = "SHP";
	

	Element timeThresholdCodeListForPick = null;
	Element timeThresholdCodeListForShip = null;

	public ISFMassageGetShipmentListOutput() {
		super();
	}



	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);

		return inputEl;
	}

	@Override
	public void massageAPIOutput(Element apiOutput, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {

		super.massageAPIOutput(apiOutput, mashupMetaData, uiContext);
		// Every direct child of the API output is treated as a shipment.
		List<Element> shipments = SCXmlUtil.getChildrenList(apiOutput);
		if (shipments != null && shipments.size() > 0) {
			for (Element shipment : shipments) {
				Element shipmentLines = SCXmlUtil.getChildElement(shipment, "ShipmentLines");
				if (!SCUIUtils.isVoid(shipmentLines)) {
					// TotalLines starts from the line count reported by the API, and the bundle
					// adjustment below lowers it.
					String numOfProducts = shipmentLines.getAttribute("TotalNumberOfRecords");
					shipment.setAttribute("TotalLines", numOfProducts);
				}
				String status = shipment.getAttribute("Status");
				String sDeliveryMethod = shipment.getAttribute("DeliveryMethod");
				// PICK shipments get both the bundle adjustment and the recipient stamp in one
				// pass over their lines.
				if(!SCUIUtils.isVoid(sDeliveryMethod) && SCUIUtils.equals(PICK_DELIVERY_METHOD, sDeliveryMethod)){
					stampPickRecipientInforAtShipment(shipment);
				}
				else if(!SCUIUtils.isVoid(sDeliveryMethod) && SCUIUtils.equals(SHIP_DELIVERY_METHOD, sDeliveryMethod))
				{
					// SHP shipments only get the bundle adjustment. Other delivery methods keep
					// the unadjusted count.
					ArrayList<Element> eShipmentLineList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(shipment, "ShipmentLines"), "ShipmentLine");
					Iterator<Element> eShipmentLineListItr = eShipmentLineList.iterator();
					while(eShipmentLineListItr.hasNext())
					{
						Element eShipmentLine = eShipmentLineListItr.next();
						Element eOrderLine = SCXmlUtil.getChildElement(eShipmentLine, "OrderLine");
						if(!SCUIUtils.isVoid(eOrderLine))
						{
							validateShipmentLineForBundle(shipment, eOrderLine);
						}
					}
				}
				
				
				
			}
		}

	}

	/**
	 * 
	 * This method is used to check if there is any bundle shipment line in the shipment
	 * If yes; decrease no of lines in the shipment
	 */
	private void validateShipmentLineForBundle(Element shipment, Element eOrderLine)
	{
		// The comparison is exact and case-sensitive against "BUNDLE". TotalLines must already
		// hold an integer, so this relies on it having been set from ShipmentLines. For example,
		// "4" with two BUNDLE lines ends at "2".
		String kitcode = eOrderLine.getAttribute("KitCode");
		if(!SCUIUtils.isVoid(kitcode) && SCUIUtils.equals(kitcode, "BUNDLE"))
		{
			String numOfProducts = shipment.getAttribute("TotalLines");
			int noOfShipmentLines = Integer.parseInt(numOfProducts);
			--noOfShipmentLines;
			shipment.setAttribute("TotalLines", String.valueOf(noOfShipmentLines));
		}
	}

	/**
	 * 
	 * This method is used to stamp person information from orderline to shipment
	 * if DeliveryMethod is PICK. Only the first PersonInfoMarkFor found is stamped.
	 * 
	 */
	private void stampPickRecipientInforAtShipment(Element shipment)
	{
		ArrayList<Element> eShipmentLineList = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(shipment, "ShipmentLines"), "ShipmentLine");
		Iterator<Element> eShipmentLineListItr = eShipmentLineList.iterator();
		// Once set, later lines still get the bundle check but add no further PersonInfoMarkFor.
		boolean markForStamped = false;
		while(eShipmentLineListItr.hasNext())
		{
			Element eShipmentLine = eShipmentLineListItr.next();
			Element eOrderLine = SCXmlUtil.getChildElement(eShipmentLine, "OrderLine");
			if(!SCUIUtils.isVoid(eOrderLine))
			{
				validateShipmentLineForBundle(shipment, eOrderLine);
			}
			
			Element ePersonInfoMarkFor = SCXmlUtil.getChildElement(eOrderLine, "PersonInfoMarkFor");
			if(!markForStamped && !SCUIUtils.isVoid(ePersonInfoMarkFor))
			{
				// A copy of the order line's PersonInfoMarkFor is added as a child of the
				// shipment.
				SCXmlUtil.importElement(shipment, ePersonInfoMarkFor);
				markForStamped = true;
			}
		}
	}
}
