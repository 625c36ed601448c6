/*
 * Turns a shipment count request into date-range query attributes chosen by the request's own
 * ShipmentState attribute, then writes that state back onto the response. massageInput reads the
 * state, stores it in expectedState and calls one populate method, which asks ISFMashupUtils for
 * the current day-start and day-end times and sets From/To/QryType attributes on the input
 * element. massageOutput runs later on the same instance and copies the stored state onto the
 * output. Because that state lives in an instance field, massageOutput echoes whatever the latest
 * massageInput call left there.
 */
package com.ibm.isf.receiving.shipment.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.HashMap;

import org.w3c.dom.Element;

public class ISFReceivingShipmentCountsMashup extends ISFBaseMashup  {

	/**
	 * Shared between the two massage methods: set during massageInput and read during
	 * massageOutput; stays null when the input has no ShipmentState attribute.
	 */
	private String expectedState = null;

	@Override
	public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		if (SCUtil.isVoid(eInput)) {
			return null;
		}

		// Resetting first means an input without ShipmentState echoes nothing, rather than a state
		// left over from an earlier request on this instance.
		expectedState = null;

		if (eInput.hasAttribute("ShipmentState")) {
			expectedState = SCXmlUtil.getAttribute(eInput, "ShipmentState");
		}

		if (expectedState != null) {
			// There is no default branch, so an unrecognised state leaves the input unchanged but
			// is still echoed on the output.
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
		}
		return eInput;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		// Writes expectedState even when it is null, so the response reflects only what
		// massageInput last stored.
		SCXmlUtil.setAttribute(eOutput, "ShipmentState", expectedState);

		return eOutput;
	}


	/**
	 * Uses both day-start and day-end times, so BETWEEN bounds the expected delivery date on both
	 * sides.
	 */
	private static void populateIncomingTodayInvQueryParams(Element eInput, SCUIContext uiContext){
		HashMap<String, String> strNameToTimeMap = ISFMashupUtils
				.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss");
		String dayStartTime = strNameToTimeMap.get("DayStartTime");
		String dayEndTime = strNameToTimeMap.get("DayEndTime");

		SCXmlUtil.setAttribute(eInput, "FromExpectedDeliveryDate", dayStartTime);			
		SCXmlUtil.setAttribute(eInput, "ToExpectedDeliveryDate", dayEndTime);			
		SCXmlUtil.setAttribute(eInput, "ExpectedDeliveryDateQryType", "BETWEEN");
	}

	/**
	 * Sets only the lower bound, so GT selects expected delivery dates after the current day's
	 * start, with no upper bound.
	 */
	private static void populateIncomingInvQueryParams(Element eInput,SCUIContext uiContext ){
		HashMap<String, String> strNameToTimeMap = ISFMashupUtils
				.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss");
		String dayStartTime = strNameToTimeMap.get("DayStartTime");
		
		SCXmlUtil.setAttribute(eInput, "FromExpectedDeliveryDate", dayStartTime);			
		SCXmlUtil.setAttribute(eInput, "ExpectedDeliveryDateQryType", "GT");
	}
	
	/**
	 * Identical to the today variant, except that the time lookup receives the extra arguments 0
	 * and 7.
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
	 * Writes the plain ExpectedDeliveryDate attribute, not a From/To pair, and compares it with LT
	 * against the day's start time.
	 */
	private static void populateDelayedInvQueyrParams(Element eInput,SCUIContext uiContext){
		HashMap<String, String> strNameToTimeMap = ISFMashupUtils
				.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss");
		String dayStartTime = strNameToTimeMap.get("DayStartTime");

		SCXmlUtil.setAttribute(eInput, "ExpectedDeliveryDate", dayStartTime);			
		SCXmlUtil.setAttribute(eInput, "ExpectedDeliveryDateQryType", "LT");
	}
	
	/**
	 * Bounds the receipt date, not the expected delivery date, between the day's start and end
	 * times.
	 */
	private static void populateReceivedTodayInvQueryParams(Element eInput,SCUIContext uiContext){
		HashMap<String, String> strNameToTimeMap = ISFMashupUtils
				.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss");
		String dayStartTime = strNameToTimeMap.get("DayStartTime");
		String dayEndTime = strNameToTimeMap.get("DayEndTime");
		
		SCXmlUtil.setAttribute(eInput, "FromReceiptDate", dayStartTime);			
		SCXmlUtil.setAttribute(eInput, "ToReceiptDate", dayEndTime);			
		SCXmlUtil.setAttribute(eInput, "ReceiptDateQryType", "BETWEEN");
	}
	
	/**
	 * Uses only the day-end time as an LT upper bound on the receipt date.
	 */
	private static void populateReceivedInvQueryParams(Element eInput,SCUIContext uiContext){
		HashMap<String, String> strNameToTimeMap = ISFMashupUtils
				.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss");
		String dayEndTime = strNameToTimeMap.get("DayEndTime");

		SCXmlUtil.setAttribute(eInput, "ToReceiptDate", dayEndTime);			
		SCXmlUtil.setAttribute(eInput, "ReceiptDateQryType", "LT");
	}
	
	
}
