/*
 * Holds the shared input and output logic for the fixed-state count mashups. massageInput picks a
 * populate method from the state string the caller passes. Each populate method reads DayStartTime
 * and/or DayEndTime from ISFMashupUtils.getCurrentStartAndEndDayTimes and writes query attributes
 * onto the input element. massageOutput only stamps the same state onto the response. No state is
 * kept between calls: the caller passes the state value each time.
 */
package com.ibm.isf.receiving.shipment.mashups;

import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.HashMap;

import org.w3c.dom.Element;

public class ISFReceivingShipmentCountsMashupHelper {

	/**
	 * expectedState must be non-null, because a switch on a null String throws
	 * NullPointerException; each shown caller passes a non-null constant. An unmatched value
	 * returns the input unchanged.
	 */
	public static Element massageInput(Element eInput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext, String expectedState ) {
		
		if (SCUtil.isVoid(eInput)) {
			return null;
		}

		switch (expectedState) {
		case "INCOMING_TODAY":
			populateIncomingTodayInvQueryParams(eInput, uiContext);
			break;
		case "INCOMING":
			populateIncomingInvQueryParams(eInput,uiContext);
			break;
		case "INCOMING_THIS_WEEK":
			populateIncomingThisWeekInvQueryParams(eInput, uiContext);
			break;
		case "INCOMING_DELAYED":
			populateDelayedInvQueyrParams(eInput, uiContext);
			break;
		case "RECEIVED_TODAY":
			populateReceivedTodayInvQueryParams(eInput, uiContext);
			break;
		case "RECEIVED":
			populateReceivedInvQueryParams(eInput, uiContext);
			break;
		}
		return eInput;
	}

	/**
	 * Ignores its metadata and context parameters and sets only the ShipmentState attribute.
	 */
	public static Element massageOutput(Element eOutput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext,
			String expectedState) {

		SCXmlUtil.setAttribute(eOutput, "ShipmentState", expectedState);

		return eOutput;
	}


	private static void populateIncomingTodayInvQueryParams(Element eInput, SCUIContext uiContext){
		HashMap<String, String> strNameToTimeMap = ISFMashupUtils
				.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss");
		String dayStartTime = strNameToTimeMap.get("DayStartTime");
		String dayEndTime = strNameToTimeMap.get("DayEndTime");

		SCXmlUtil.setAttribute(eInput, "FromExpectedDeliveryDate", dayStartTime);			
		SCXmlUtil.setAttribute(eInput, "ToExpectedDeliveryDate", dayEndTime);			
		SCXmlUtil.setAttribute(eInput, "ExpectedDeliveryDateQryType", "BETWEEN");
	}

	private static void populateIncomingInvQueryParams(Element eInput,SCUIContext uiContext ){
		HashMap<String, String> strNameToTimeMap = ISFMashupUtils
				.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss");
		String dayStartTime = strNameToTimeMap.get("DayStartTime");
		
		SCXmlUtil.setAttribute(eInput, "FromExpectedDeliveryDate", dayStartTime);			
		SCXmlUtil.setAttribute(eInput, "ExpectedDeliveryDateQryType", "GT");
	}
	
	/**
	 * The only lookup that passes the extra arguments 0 and 7, so its start and end times can
	 * differ from those of the other methods.
	 */
	private static void populateIncomingThisWeekInvQueryParams(Element eInput,SCUIContext uiContext){
		HashMap<String, String> strNameToTimeMap = ISFMashupUtils
				.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss", 0, 7);
		String dayStartTime = strNameToTimeMap.get("DayStartTime");
		String dayEndTime = strNameToTimeMap.get("DayEndTime");

		SCXmlUtil.setAttribute(eInput, "FromExpectedDeliveryDate", dayStartTime);			
		SCXmlUtil.setAttribute(eInput, "ToExpectedDeliveryDate", dayEndTime);			
		SCXmlUtil.setAttribute(eInput, "ExpectedDeliveryDateQryType", "BETWEEN");
	}

	/**
	 * Compares the plain ExpectedDeliveryDate attribute with LT against the day's start time.
	 */
	private static void populateDelayedInvQueyrParams(Element eInput,SCUIContext uiContext){
		HashMap<String, String> strNameToTimeMap = ISFMashupUtils
				.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss");
		String dayStartTime = strNameToTimeMap.get("DayStartTime");

		SCXmlUtil.setAttribute(eInput, "ExpectedDeliveryDate", dayStartTime);			
		SCXmlUtil.setAttribute(eInput, "ExpectedDeliveryDateQryType", "LT");
	}
	
	/**
	 * Unlike the receipt-date filter used for RECEIVED, this one filters through a nested
	 * ShipmentStatusAudits/ShipmentStatusAudit child element on NewStatusDate, between the day's
	 * start and end times.
	 */
	private static void populateReceivedTodayInvQueryParams(Element eInput,SCUIContext uiContext){
		HashMap<String, String> strNameToTimeMap = ISFMashupUtils
				.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss");
		String dayStartTime = strNameToTimeMap.get("DayStartTime");
		String dayEndTime = strNameToTimeMap.get("DayEndTime");
		
		Element shipmentStatusAuditEle = null;
		// The inner createChild receives the new ShipmentStatusAudits element, so the audit
		// element is nested one level under it.
		shipmentStatusAuditEle = SCXmlUtil.createChild(
				SCXmlUtil.createChild(eInput, "ShipmentStatusAudits"), "ShipmentStatusAudit");
		if (shipmentStatusAuditEle != null) {
			
			SCXmlUtil.setAttribute(shipmentStatusAuditEle, "FromNewStatusDate", dayStartTime);			
			SCXmlUtil.setAttribute(shipmentStatusAuditEle, "ToNewStatusDate", dayEndTime);			
			SCXmlUtil.setAttribute(shipmentStatusAuditEle, "NewStatusDateQryType", "BETWEEN");
			
		} 
		
	}
	
	/**
	 * Sets only an upper bound: ToReceiptDate with LT against the day-end time.
	 */
	private static void populateReceivedInvQueryParams(Element eInput,SCUIContext uiContext){
		HashMap<String, String> strNameToTimeMap = ISFMashupUtils
				.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss");
		String dayEndTime = strNameToTimeMap.get("DayEndTime");

		SCXmlUtil.setAttribute(eInput, "ToReceiptDate", dayEndTime);			
		SCXmlUtil.setAttribute(eInput, "ReceiptDateQryType", "LT");
	}
}
