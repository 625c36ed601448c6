/*
 * Massages a paginated shipment-list mashup used for packing. On input it keeps the caller's
 * ComplexQuery under API/Input/Shipment across the base class processing and strips empty
 * attributes. On output it sets TotalLines for each shipment and sums line quantities into
 * TotalQuantity. PICK and SHP shipments then get a bundle-line decrement. PICK shipments also get
 * the first order line's PersonInfoMarkFor copied onto them.
 */
package com.ibm.isf.outboundShipment.common;

import com.ibm.isf.common.mashups.ISFBasePaginatedMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class ISFMassageGetShipmentListPacking extends ISFBasePaginatedMashup {

	private static final String PICK_DELIVERY_METHOD = "PICK";
	private static final String SHIP_DELIVERY_METHOD = "SHP";

	Element timeThresholdCodeListForPick = null;
	Element timeThresholdCodeListForShip = null;

	public ISFMassageGetShipmentListPacking() {
		super();
	}

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		// This code for handling Shipment elemet with Complex Query
		if (inputEl.getNodeName().equalsIgnoreCase("page")) {
			Element shipmentElem = SCXmlUtil.getXpathElement(inputEl, "API/Input/Shipment");
			Element compQuery = SCXmlUtil.getXpathElement(inputEl,
					"API/Input/Shipment/ComplexQuery");
			// A copy is taken before the base class runs. After processing, the ComplexQuery in
			// the result is swapped for this copy, so the API receives the query the caller sent.
			Element compQuery_clone = SCXmlUtil.getCopy(compQuery);
			inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
			// The lookups are repeated because inputEl now refers to the element returned by the
			// base class.
			shipmentElem = SCXmlUtil.getXpathElement(inputEl, "API/Input/Shipment");
			compQuery = SCXmlUtil.getXpathElement(inputEl, "API/Input/Shipment/ComplexQuery");
			// If the caller sent no ComplexQuery, nothing is swapped and the processed input is
			// kept.
			if (!SCUIUtils.isVoid(compQuery_clone)) {
				shipmentElem.removeChild(compQuery);
				SCXmlUtil.importElement(shipmentElem, compQuery_clone);
			}
			// Empty attributes under API/Input are removed after the swap, so this applies to the
			// restored ComplexQuery too.
			ISFMashupUtils.removeEmptyAttributes(SCXmlUtil.getXpathElement(inputEl, "API/Input"));
		} else {
			inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		}
		
		return inputEl;
	}

	/**
	 * Only delegates to the paginated base class.
	 */
	public void massageAPIInput(Element apiInput, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		super.massageAPIInput(apiInput, mashupMetaData, uiContext);
		
	}

	@Override
	public void massageAPIOutput(Element apiOutput, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {

		super.massageAPIOutput(apiOutput, mashupMetaData, uiContext);
		List<Element> shipments = SCXmlUtil.getChildrenList(apiOutput);
		boolean pick = false;
		boolean shipInPick = false;
		
		if (shipments != null && shipments.size() > 0) {
			long currentTime = System.currentTimeMillis();
			String localeCode = uiContext.getUserPreferences().getLocale().getLocaleCode();

			for (Element shipment : shipments) {
				// Reset for each shipment, so TotalQuantity is a per-shipment sum.
				Double units = 0.00d;
				Element shipmentLines = SCXmlUtil.getChildElement(shipment, "ShipmentLines");
				if (!SCUIUtils.isVoid(shipmentLines)) {
					String numOfProducts = shipmentLines.getAttribute("TotalNumberOfRecords");
					List<Element> shipmentLineList = SCXmlUtil.getChildrenList(shipmentLines);
					shipment.setAttribute("TotalLines", numOfProducts);
					for (Element shipmentLine : shipmentLineList) {
						String quantity = shipmentLine.getAttribute("Quantity");
						// Each line must have a parseable Quantity. For example, quantities "2"
						// and "1.5" sum to 3.5.
						units += Double.parseDouble(quantity);
					}
					// Double.toString gives values such as "3.5", or "3.0" for whole sums.
					shipmentLines.setAttribute("TotalQuantity", units.toString());
				}
				String status = shipment.getAttribute("Status");
				String sDeliveryMethod = shipment.getAttribute("DeliveryMethod");
				// The delivery method must match "PICK" or "SHP" exactly. Other methods skip the
				// bundle adjustment.
				if(!SCUIUtils.isVoid(sDeliveryMethod) && SCUIUtils.equals(PICK_DELIVERY_METHOD, sDeliveryMethod)){
					stampPickRecipientInforAtShipment(shipment);
				}
				else if(!SCUIUtils.isVoid(sDeliveryMethod) && SCUIUtils.equals(SHIP_DELIVERY_METHOD, sDeliveryMethod))
				{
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
		// TotalLines drops by one for each BUNDLE order line. For example, "3" with one BUNDLE
		// line becomes "2". This needs TotalLines to have been set from ShipmentLines.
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
		// Only the first non-void PersonInfoMarkFor is copied. Every line still gets the bundle
		// check.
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
				// A copy of the element is added as a child of the shipment.
				SCXmlUtil.importElement(shipment, ePersonInfoMarkFor);
				markForStamped = true;
			}
		}
	}
}
