/*
 * Prepares the receiving shipment and receipt list search and enriches its results. For a "page"
 * request, massageInput lets the paginated base class process the input and then puts back copies
 * of the ComplexQuery elements taken beforehand. massageAPIInput turns FromDate/ToDate, or a
 * ShipmentState preset, into date-range filters on the expected delivery date or on the status
 * audit. It stores the state in uiContext under "expectedState". The two output methods later read
 * that value back, so the input side has to run first within the same context.
 */
package com.ibm.isf.receiving.shipment.mashups;

import com.ibm.isf.common.mashups.ISFBasePaginatedMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.receiving.shipment.utils.ISFReceivingUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;

public class ISFReceivingShipmentListMashup extends ISFBasePaginatedMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){

		// Only a "page" wrapper carries the API/Input structure handled below; any other input
		// goes straight to the base class.
		if(inputEl.getNodeName().equalsIgnoreCase("page")){
//			keep copies of the ComplexQuery elements and restore them after the base class has processed the input
			Element requiredElem =SCXmlUtil.getXpathElement(inputEl, "API/Input/Shipment");
			
			// A Receipt search is the fallback when no Shipment element exists; the code after
			// this assumes one of the two is present.
			if (SCUIUtils.isVoid(requiredElem)) 
			{
				requiredElem = SCXmlUtil.getXpathElement(inputEl, "API/Input/Receipt");
			}
			
			Element complexQryElem = SCXmlUtil.getChildElement(requiredElem, "ComplexQuery");
			// The copy is taken before the base class runs because the base class may change the
			// ComplexQuery in place.
			Element complexQryElem_clone = SCXmlUtil.getCopy(complexQryElem);
			
			Element receiptLines_complexQryElem = null;
			Element receiptLines_complexQryElem_clone  = null;
			// The line-level ComplexQuery is copied only when ReceiptLines exist, so its clone
			// stays null otherwise; the restore step below checks that null.
			if(!SCUIUtils.isVoid(SCXmlUtil.getChildElement(requiredElem, "ReceiptLines"))) {
			receiptLines_complexQryElem = SCXmlUtil.getXpathElement(requiredElem, "ReceiptLines/ReceiptLine/ComplexQuery");
			receiptLines_complexQryElem_clone = SCXmlUtil.getCopy(receiptLines_complexQryElem);
			}
			
			// From this point the base class's result is used, and it may be a different element
			// from the one passed in.
			inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
			
				
				requiredElem = null;
				complexQryElem = null;
				receiptLines_complexQryElem = null;
				
				// The elements are looked up again in the returned inputEl, because the earlier
				// references may not belong to it.
				requiredElem = SCXmlUtil.getXpathElement(inputEl, "API/Input/Shipment");
				if (SCUIUtils.isVoid(requiredElem)) {
					requiredElem = SCXmlUtil.getXpathElement(inputEl, "API/Input/Receipt");
				}
				complexQryElem = SCXmlUtil.getChildElement(requiredElem, "ComplexQuery");
				
				// The processed ComplexQuery is swapped for the saved copy, so the base class's
				// other changes stay but its changes to ComplexQuery are dropped.
				requiredElem.removeChild(complexQryElem);
				SCXmlUtil.importElement(requiredElem, complexQryElem_clone);
				
			// The line-level query is restored only when it was copied; the XPath matches the
			// first ReceiptLine only.
			if(!SCUIUtils.isVoid(receiptLines_complexQryElem_clone)) {
				receiptLines_complexQryElem = SCXmlUtil.getXpathElement(requiredElem, "ReceiptLines/ReceiptLine/ComplexQuery");
				Element receiptLines_complexQryElem_parent = SCXmlUtil.getXpathElement(requiredElem, "ReceiptLines/ReceiptLine");
				receiptLines_complexQryElem_parent.removeChild(receiptLines_complexQryElem);
				SCXmlUtil.importElement(receiptLines_complexQryElem_parent, receiptLines_complexQryElem_clone);
			}
			
		}else{
			inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		}

		return inputEl;
	}
	
	@SuppressWarnings("null")
	@Override
	public void massageAPIInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
	{
		// The base class handles the input first, and nothing more is done if the result is void.
		super.massageAPIInput(inEl, mashupMetaData, uiContext);
		
		if (SCUtil.isVoid(inEl)) {
			return;
		}

		//getting the from and to date for receipt/shipments search
		String fromDate = SCXmlUtil.getAttribute(inEl, "FromDate");
		String toDate = SCXmlUtil.getAttribute(inEl, "ToDate");
		// expectedState stays null when ShipmentState is absent, and it is still stored, so a null
		// replaces any value left from an earlier request.
		String expectedState = null;
		
		if (inEl.hasAttribute("ShipmentState")) {
			expectedState = SCXmlUtil.getAttribute(inEl, "ShipmentState");
		}
		uiContext.setAttribute("expectedState",expectedState );
		
		// An explicit date range takes priority over the ShipmentState presets, and one non-empty
		// bound is enough to enter this branch.
		if ((fromDate != null && fromDate.length() != 0) || (toDate != null && toDate.length() != 0)) 
		{
			Element auditElement = null;
			
			String expectedDates[] = { fromDate, toDate };
			// Both bounds are shifted to the user's timezone in one call, and the result is read
			// back by position.
			expectedDates = ISFMashupUtils.getTimezoneAdjustedTimings(uiContext, "yyyy-MM-dd'T'HH:mm:ss", expectedDates);
			fromDate = expectedDates[0];
			toDate = expectedDates[1];
			// For received states the status audit element may become the range target, and its
			// NewStatus is remembered for later output processing.
			if("RECEIVED_TODAY".equals(expectedState) || "RECEIVED".equals(expectedState)) 
			{
				auditElement = SCXmlUtil.getXpathElement(inEl, "ShipmentStatusAudits/ShipmentStatusAudit");
				uiContext.setAttribute("NewStatus", SCXmlUtil.getAttribute(auditElement, "NewStatus"));
			}
			
			// The range goes where the input already has a From attribute. For example, state
			// RECEIVED with no FromExpectedDeliveryDate, but an audit that has FromNewStatusDate,
			// filters on the audit; when neither attribute is present, the dates are not applied.
			if (inEl.hasAttribute("FromExpectedDeliveryDate")) {
				SCXmlUtil.setAttribute(inEl, "FromExpectedDeliveryDate", fromDate);
				SCXmlUtil.setAttribute(inEl, "ToExpectedDeliveryDate", toDate);
				SCXmlUtil.setAttribute(inEl, "ExpectedDeliveryDateQryType", "BETWEEN");
			} else if (auditElement != null && auditElement.hasAttribute("FromNewStatusDate")) {
				SCXmlUtil.setAttribute(auditElement, "FromNewStatusDate", fromDate);
				SCXmlUtil.setAttribute(auditElement, "ToNewStatusDate", toDate);
				SCXmlUtil.setAttribute(auditElement, "NewStatusDateQryType", "BETWEEN");
		      }
			// FromDate and ToDate are removed in every case on this branch, so they never reach
			// the API input.
			inEl.removeAttribute("FromDate");
			inEl.removeAttribute("ToDate");
		}else if (expectedState != null){
			String fromExpectedDeliveryDate = null;
			String toExpectedDeliveryDate = null;
			// Checking for custom filters and adding attribute to shipment if needed
			HashMap<String, String> strNameToTimeMap;

			// The else-if guard keeps a null out of this switch, since switching on a null String
			// throws; unknown states leave the input unchanged.
			switch (expectedState) {
			
			case "INCOMING_THIS_WEEK" :
				// Uses the overload with arguments 0 and 7 instead of the single-day call used by
				// the other cases.
				strNameToTimeMap = ISFMashupUtils.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss",0 , 7);
				fromExpectedDeliveryDate = strNameToTimeMap.get("DayStartTime");
				toExpectedDeliveryDate = strNameToTimeMap.get("DayEndTime");

				SCXmlUtil.setAttribute(inEl, "FromExpectedDeliveryDate", fromExpectedDeliveryDate);
				SCXmlUtil.setAttribute(inEl, "ToExpectedDeliveryDate", toExpectedDeliveryDate);
				SCXmlUtil.setAttribute(inEl, "ExpectedDeliveryDateQryType", "BETWEEN");

				break;
			case "INCOMING_TODAY" :
				strNameToTimeMap = ISFMashupUtils.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss");
				fromExpectedDeliveryDate = strNameToTimeMap.get("DayStartTime");
				toExpectedDeliveryDate = strNameToTimeMap.get("DayEndTime");

				SCXmlUtil.setAttribute(inEl, "FromExpectedDeliveryDate", fromExpectedDeliveryDate);
				SCXmlUtil.setAttribute(inEl, "ToExpectedDeliveryDate", toExpectedDeliveryDate);
				SCXmlUtil.setAttribute(inEl, "ExpectedDeliveryDateQryType", "BETWEEN");

				break;
		
			case "RECEIVED_TODAY" :
				strNameToTimeMap = ISFMashupUtils.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss");
				String dayStartTime = strNameToTimeMap.get("DayStartTime");
				String dayEndTime = strNameToTimeMap.get("DayEndTime");

				// RECEIVED_TODAY filters the status audit on today's start and end times rather
				// than on expected delivery.
				Element auditElement = SCXmlUtil.getXpathElement(inEl, "ShipmentStatusAudits/ShipmentStatusAudit");
				uiContext.setAttribute("NewStatus", SCXmlUtil.getAttribute(auditElement, "NewStatus"));
				SCXmlUtil.setAttribute(auditElement, "FromNewStatusDate", dayStartTime);
				SCXmlUtil.setAttribute(auditElement, "ToNewStatusDate", dayEndTime);
				SCXmlUtil.setAttribute(auditElement, "NewStatusDateQryType", "BETWEEN");
				break;
			case "RECEIVED" :
				// RECEIVED only remembers the audit's NewStatus and adds no date filter.
				uiContext.setAttribute("NewStatus", SCXmlUtil.getXpathAttribute(inEl, "ShipmentStatusAudits/ShipmentStatusAudit/@NewStatus"));
				break;
	
			case "INCOMING_DELAYED" :
				// INCOMING_DELAYED keeps shipments expected before the start of today, using LT
				// against the day start time.
				strNameToTimeMap = ISFMashupUtils.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss");
				fromExpectedDeliveryDate = strNameToTimeMap.get("DayStartTime");
				SCXmlUtil.setAttribute(inEl, "ExpectedDeliveryDate", fromExpectedDeliveryDate);
				SCXmlUtil.setAttribute(inEl, "ExpectedDeliveryDateQryType", "LT");
				break;
			}
		}
	}
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element el = super.massageOutput(outEl, mashupMetaData, uiContext);
		
		// The request's state is echoed back so the page knows which filter produced the list; it
		// is null if no state was stored.
		SCXmlUtil.setAttribute(el, "ShipmentState", (String) uiContext.getAttribute("expectedState"));
		return el;
	}
	
	@Override
	public void massageAPIOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageAPIOutput(outEl, mashupMetaData, uiContext);
		
		String expectedState=(String) uiContext.getAttribute("expectedState");
		
		if(outEl != null){ 
			String baseElemName = outEl.getNodeName();
			Iterator<Element> itr = null;
			Element shipmentElem = null;
			itr = SCXmlUtil.getChildren(outEl);
			
			//iterate over the child shipment elements
			 while (itr.hasNext()) 
			 {
				Element childElem = itr.next();
				// shipmentElem is set only when the root is Shipments; for any other root it stays
				// null and no child is enriched.
				if ((baseElemName).equals("Shipments"))
				{
					shipmentElem = childElem;
				}
	
				if (!SCUIUtils.isVoid(shipmentElem)) 
				{
					//add tracking details to shipment node
					shipmentElem = ISFReceivingUtils.addTrackingDetailsToShipmentNode(shipmentElem, uiContext);
					// Received details, status, container count and the discrepancy count are
					// added only for states starting with RECEIVED.
					if(expectedState != null && !expectedState.startsWith("INCOMING") && expectedState.startsWith("RECEIVED")) 
					{
						//add received day and time node
						ISFReceivingUtils.addReceivedDayAndTimeToShipment(shipmentElem,uiContext);
						//add shipment status to shipment node
						ISFReceivingUtils.addShipmentStatusToShipmentNode(shipmentElem,uiContext);
						
						ISFReceivingUtils.addContainersCountToShipmentNode(shipmentElem, uiContext);

						// A standalone Shipment holding only ShipmentKey is the input, so the
						// discrepancy mashup is invoked once per received shipment.
						Element shipmentElemTemp = SCXmlUtil.createDocument("Shipment").getDocumentElement();
						shipmentElemTemp.setAttribute("ShipmentKey",SCXmlUtil.getAttribute(shipmentElem, "ShipmentKey"));
						Element getShortDiscrepancyDetails = null;
						
						getShortDiscrepancyDetails = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.ISFGetShortReceivingDiscrepancyList",
								shipmentElemTemp, uiContext);
						// When the mashup returns no result, the count is set to 0.
						if(getShortDiscrepancyDetails!=null){
							SCXmlUtil.setAttribute(shipmentElem, "TotalShortDiscrepancyCount",SCXmlUtil.getAttribute(getShortDiscrepancyDetails, "TotalNumberOfRecords"));
						}else{
							SCXmlUtil.setAttribute(shipmentElem, "TotalShortDiscrepancyCount", 0);
						}
						

					}
					
					// Every enriched shipment gets the receiving preference, whatever the state,
					// and the result is used without a null check.
					Element recPrefOutput = ISFReceivingUtils.getReceivingPrefernce(shipmentElem,uiContext);
					shipmentElem.setAttribute("CaseContentEntryRequired", recPrefOutput.getAttribute("CaseContentEntryRequired")); 
					
				}
			}

		}

	}
}
