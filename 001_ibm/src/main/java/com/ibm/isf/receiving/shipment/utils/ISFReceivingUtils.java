/*
 * Enriches shipment, receipt and receipt-line XML elements for receiving screens, and wraps the
 * mashup calls that read or change receiving data. Most helpers read attributes from a shipment
 * element, work out a display value (tracking number, day and time text, on-time status, container
 * counts), stamp it back on the same element and return that element so calls can be chained. The
 * date helpers compare parsed timestamps with today's start and end in milliseconds, taken from a
 * shared mashup utility. The query helpers build a small input document, invoke a named mashup
 * through the UI context and return its output. Receipt-line lookups, receiving and the first
 * merge overload each fetch the default disposition code with their own mashup call.
 */
package com.ibm.isf.receiving.shipment.utils;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.isf.mashups.utils.ISFItemUtils;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Utility methods for receiving shipments.
 */
public class ISFReceivingUtils {
	/**
	 * Mashup invoked twice by addTrackingDetailsToShipmentNode with the same input element: first
	 * with CheckIfUserExitIsImplemented Y as a probe, then with N and the filled TrackingNumbers
	 * list.
	 */
	private static final String TRACKING_DETAILS_UE_MASHUP_ID = "isf.userexits.common.unpack_getTrackingDetailsFromUE";
	/**
	 * Used only for the verbose dump at the end of getReceivableShipmentsFromShipmentList.
	 */
	private static YFCLogCategory logger = YFCLogCategory.instance(ISFReceivingUtils.class.getName());

	/**
	 * Checks whether the tracking details user exit is implemented and, if so, invokes it with the tracking numbers of
	 * the shipment's containers to stamp the tracking number and URL to show.
	 * 
	 * NOTE: Input shipmentElem is used only for populating additional tracking details and returning it back
	 * 
	 * @param shipmentElem
	 * @param uiContext
	 * @return
	 */
	public static Element addTrackingDetailsToShipmentNode(Element shipmentElem, SCUIContext uiContext) {
		// These defaults are what gets stamped when the shipment has no containers or the user
		// exit is not implemented, so in those cases TrackingNo ends up empty and the flag
		// "false".
		String trackingNoUrl = "";
		String trackingNoToShow = "";
		String hasMultipleTrackingNos = "false";
		Element containersElem = SCXmlUtil.getChildElement(shipmentElem, "Containers");
		// getElementsByTagName returns every descendant named Container under Containers, not just
		// direct children; the list stays null when Containers is absent, which the isVoid check
		// below absorbs.
		NodeList containerList = containersElem == null ? null : containersElem.getElementsByTagName("Container");

		Element invokeUEInput = null;
		Element invokeUEToCheck = null;
		Element invokeUEOutput = null;

		if (!(SCUIUtils.isVoid(containerList)) && containerList.getLength() > 0) {
			invokeUEInput = SCXmlUtil.createDocument("InvokeUE").getDocumentElement();
			SCXmlUtil.setAttribute(invokeUEInput, "CheckIfUserExitIsImplemented", "Y");
			// The probe's reply must carry IsUserExitImplemented="Y"; otherwise no second call is
			// made and the container tracking numbers are never read.
			invokeUEToCheck = (Element) SCUIMashupHelper.invokeMashup(TRACKING_DETAILS_UE_MASHUP_ID, invokeUEInput, uiContext);

			if (!SCUIUtils.isVoid(invokeUEToCheck) && "Y".equalsIgnoreCase(SCXmlUtil.getAttribute(invokeUEToCheck, "IsUserExitImplemented"))) {
				// Now set the input for the implemented user exit
				SCXmlUtil.setAttribute(invokeUEInput, "CheckIfUserExitIsImplemented", "N");
				// Create the required TrackingNumbers element in input & set
				// corresponding TrackingNumber child elements
				Element xmlDataInput = SCXmlUtil.getChildElement(invokeUEInput, "XMLData", true);
				Element trackingNosInput = SCXmlUtil.getChildElement(xmlDataInput, "TrackingNumbers", true);
				Element trackingNoElem = null;

				// set the tracking numbers in the input to the required format
				Element container = null;
				String trackingNo = null;
				// Containers without a TrackingNo get no entry. ContainerNo is sent as RequestNo
				// so that each URL in the reply can be matched back to its container by the XPath
				// below, and the shipment's carrier attributes are copied onto every entry, each
				// only when non-empty.
				for (int i = 0; i < containerList.getLength(); i++) {
					container = (Element) containerList.item(i);
					trackingNo = SCXmlUtil.getAttribute(container, "TrackingNo");
					if (!SCUIUtils.isVoid(trackingNo)) {
						trackingNoElem = SCXmlUtil.createChild(trackingNosInput, "TrackingNumber");
						SCXmlUtil.setAttribute(trackingNoElem, "TrackingNo", trackingNo);
						SCXmlUtil.setAttribute(trackingNoElem, "RequestNo", SCXmlUtil.getAttribute(container, "ContainerNo"));
						if (!SCUIUtils.isVoid(shipmentElem)) {
							if (!SCUIUtils.isVoid(SCXmlUtil.getAttribute(shipmentElem, "CarrierServiceCode"))) {
								SCXmlUtil.setAttribute(trackingNoElem, "CarrierServiceCode", SCXmlUtil.getAttribute(shipmentElem, "CarrierServiceCode"));
							}
							if (!SCUIUtils.isVoid(SCXmlUtil.getAttribute(shipmentElem, "SCAC"))) {
								SCXmlUtil.setAttribute(trackingNoElem, "SCAC", SCXmlUtil.getAttribute(shipmentElem, "SCAC"));
							}
							if (!SCUIUtils.isVoid(SCXmlUtil.getAttribute(shipmentElem, "ScacAndService"))) {
								SCXmlUtil.setAttribute(trackingNoElem, "ScacAndService", SCXmlUtil.getAttribute(shipmentElem, "ScacAndService"));
							}
						}

					}
				}

				// Invoke the UE with the correct input
				invokeUEOutput = (Element) SCUIMashupHelper.invokeMashup(TRACKING_DETAILS_UE_MASHUP_ID, invokeUEInput, uiContext);

				Element containerElem = null;
				String trackingNoAttrVal = null;
				// Each container that carries a TrackingNo is compared with the first one, until
				// one differs. For example, with URLs u1, u1, u2 the result is the localized
				// "MultipleTrackingNos" text with the flag "true".
				for (int j = 0; j < containerList.getLength(); j++) {
					containerElem = (Element) containerList.item(j);
					trackingNoAttrVal = SCXmlUtil.getAttribute(containerElem, "TrackingNo");
					if (!SCUIUtils.isVoid(trackingNoAttrVal)) {
						// Two comparison modes: with a reply from the user exit, containers are
						// compared by the URL returned for their RequestNo; with no reply, the raw
						// TrackingNo values are compared. For example, containers T1, T1 and no
						// reply give TrackingNo T1 with the flag "false".
						if (!SCUIUtils.isVoid(invokeUEOutput)) {
							// The XPath predicate relies on RequestNo having been set from
							// ContainerNo when the input was built.
							String currTrackingUrl = SCXmlUtil.getXpathAttribute(invokeUEOutput, "//InvokeUE/XMLData/TrackingNumbers/TrackingNumber[@RequestNo='"
									+ SCXmlUtil.getAttribute(containerElem, "ContainerNo") + "']/@URL");
							// While no URL has been found, each container re-seeds both the URL
							// and the displayed number, so if the lookups return nothing the last
							// container with a TrackingNo is the one shown.
							if (SCUIUtils.isVoid(trackingNoUrl)) {
								trackingNoUrl = currTrackingUrl;
								trackingNoToShow = trackingNoAttrVal;
							} else {
								// The break stops at the first differing URL, so the remaining
								// containers are never checked and the shown number becomes the
								// localized MultipleTrackingNos text.
								if (!(currTrackingUrl.equals(trackingNoUrl))) {
									trackingNoToShow = SCUILocalizationHelper.getString(uiContext, "MultipleTrackingNos");
									hasMultipleTrackingNos = "true";
									break;
								}
							}
						} else {
							// Same first-seed-then-compare logic as above, applied to the tracking
							// numbers themselves.
							if (SCUIUtils.isVoid(trackingNoToShow)) {
								trackingNoToShow = trackingNoAttrVal;
							} else {
								if (!(trackingNoAttrVal.equals(trackingNoToShow))) {
									trackingNoToShow = SCUILocalizationHelper.getString(uiContext, "MultipleTrackingNos");
									hasMultipleTrackingNos = "true";
									break;
								}
							}
						}
					}
				}
			}
		}
		// Turns a void URL, such as the result of an XPath lookup that matched nothing, into an
		// empty string before it is stamped.
		if (SCUIUtils.isVoid(trackingNoUrl)) {
			trackingNoUrl = "";
		}
		// All three attributes are written on every path, so any TrackingNo already on the
		// shipment is replaced, with an empty value when there are no containers.
		SCXmlUtil.setAttribute(shipmentElem, "TrackingNo", trackingNoToShow);
		SCXmlUtil.setAttribute(shipmentElem, "TrackingNoUrl", trackingNoUrl);
		SCXmlUtil.setAttribute(shipmentElem, "CustomHasMultipleTrackingNos", hasMultipleTrackingNos);
		return shipmentElem;
	}

	/**
	 * Classifies ExpectedDeliveryDate as today, tomorrow or a formatted calendar day, and stamps
	 * that label, a 12-hour time and whether the delivery falls today; nothing is stamped when the
	 * date is missing or empty.
	 */
	public static Element addExpectedDayAndTimeToShipmentNode(Element shipmentElem, SCUIContext uiContext) {

		// The map holds today's start and end as millisecond strings; a missing entry makes the
		// Long constructor below throw NumberFormatException.
		HashMap<String, String> timeMap = ISFMashupUtils.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss");

		long dayStartTime = new Long(timeMap.get("DayStartTimeInMilliSec"));
		long dayEndTime = new Long(timeMap.get("DayEndTimeInMilliSec"));

		String expectedDeliveryDateStr = SCXmlUtil.getAttribute(shipmentElem, "ExpectedDeliveryDate");

		if (expectedDeliveryDateStr != null && expectedDeliveryDateStr.length() > 0) {

			YTimestamp expectedDate = YTimestamp.newMutableTimestamp(expectedDeliveryDateStr);
			long expectedDeliveryDateInMilliSec = YTimestamp.newMutableTimestamp(expectedDeliveryDateStr).getTime();
			String dayOfTheWeek = "";
			String isCurrentDayShipment = "false";
			String expectedTime = "";

			// Both bounds are inclusive, so a delivery at exactly the day-start or day-end
			// millisecond counts as today.
			if ((expectedDeliveryDateInMilliSec >= dayStartTime) && (expectedDeliveryDateInMilliSec <= dayEndTime)) {
				isCurrentDayShipment = "true";
				dayOfTheWeek = SCUILocalizationHelper.getString(uiContext, "RECEIVE_TODAY");
			} else if (expectedDeliveryDateInMilliSec > dayEndTime && expectedDeliveryDateInMilliSec <= (dayEndTime + (60 * 60 * 24 - 1) * 1000)) {
				dayOfTheWeek = SCUILocalizationHelper.getString(uiContext, "RECEIVE_TOMORROW");
			} else {
				// Every other date, earlier days included, is shown with the pattern "EE MMM d,
				// yyyy" (abbreviated weekday, month, day of month, year) in the default locale.
				SimpleDateFormat dayFormat = new SimpleDateFormat("EE MMM d, yyyy");
				dayOfTheWeek = dayFormat.format(expectedDate);
			}

			// The time is formatted in every branch, using a 12-hour clock with an AM/PM marker.
			SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
			expectedTime = timeFormat.format(expectedDate);

			SCXmlUtil.setAttribute(shipmentElem, "IsCurrentDayShipment", isCurrentDayShipment);
			SCXmlUtil.setAttribute(shipmentElem, "ExpectedDay", dayOfTheWeek);
			SCXmlUtil.setAttribute(shipmentElem, "ExpectedTime", expectedTime);
		}

		return shipmentElem;
	}

	/**
	 * Applies the same today, tomorrow or calendar-day classification to the receipt's
	 * ReceiptDate, but writes ReceivedDay and ReceivedTime onto the shipment and no current-day
	 * flag; the receipt element is only read.
	 */
	public static Element addReceivedDayAndTimeToShipmentNode(Element receiptElem, Element shipmentElem, SCUIContext uiContext) {
		HashMap<String, String> timeMap = ISFMashupUtils.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss");

		long dayStartTime = new Long(timeMap.get("DayStartTimeInMilliSec"));
		long dayEndTime = new Long(timeMap.get("DayEndTimeInMilliSec"));

		String receiptDateStr = SCXmlUtil.getAttribute(receiptElem, "ReceiptDate");
		if (receiptDateStr != null && receiptDateStr.length() > 0) {

			YTimestamp receiptDate = YTimestamp.newMutableTimestamp(receiptDateStr);
			long receiptDateInMilliSec = YTimestamp.newMutableTimestamp(receiptDateStr).getTime();
			String dayOfTheWeek = "";
			String expectedTime = "";

			if ((receiptDateInMilliSec >= dayStartTime) && (receiptDateInMilliSec <= dayEndTime)) {
				dayOfTheWeek = SCUILocalizationHelper.getString(uiContext, "RECEIVE_TODAY");
			} else if (receiptDateInMilliSec > dayEndTime && receiptDateInMilliSec <= (dayEndTime + (60 * 60 * 24 - 1) * 1000)) {
				dayOfTheWeek = SCUILocalizationHelper.getString(uiContext, "RECEIVE_TOMORROW");
			} else {
				SimpleDateFormat dayFormat = new SimpleDateFormat("EE MMM d, yyyy");
				dayOfTheWeek = dayFormat.format(receiptDate);
			}

			SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
			expectedTime = timeFormat.format(receiptDate);

			SCXmlUtil.setAttribute(shipmentElem, "ReceivedDay", dayOfTheWeek);
			SCXmlUtil.setAttribute(shipmentElem, "ReceivedTime", expectedTime);
		}

		return shipmentElem;
	}

	/**
	 * Adds ReceivedStatus to Shipment element.
	 * 
	 * @param receiptElem
	 * @param shipmentElem
	 * @param uiContext
	 * @return
	 */
	public static Element addReceivedStatusToShipmentNode(Element receiptElem, Element shipmentElem, SCUIContext uiContext) {

		String receiptDateStr = SCXmlUtil.getAttribute(receiptElem, "ReceiptDate");
		String expectedDeliveryDateStr = SCXmlUtil.getAttribute(shipmentElem, "ExpectedDeliveryDate");

		// Both dates must be non-empty. A receipt strictly later than the expected delivery is
		// delayed; an equal timestamp counts as on time.
		if (receiptDateStr != null && receiptDateStr.length() > 0 && expectedDeliveryDateStr != null && expectedDeliveryDateStr.length() > 0) {
			long receiptDateInMilliSec = YTimestamp.newMutableTimestamp(receiptDateStr).getTime();

			expectedDeliveryDateStr = SCXmlUtil.getAttribute(shipmentElem, "ExpectedDeliveryDate");
			long expectedDeliveryDateInMilliSec = YTimestamp.newMutableTimestamp(expectedDeliveryDateStr).getTime();

			String receivedStatus = "";
			if (receiptDateInMilliSec > expectedDeliveryDateInMilliSec) {
				receivedStatus = SCUILocalizationHelper.getString(uiContext, "RECEIVE_DELAYED");
			} else {
				receivedStatus = SCUILocalizationHelper.getString(uiContext, "RECEIVE_ON_TIME");
			}

			SCXmlUtil.setAttribute(shipmentElem, "ReceivedStatus", receivedStatus);
		}

		return shipmentElem;
	}

	/**
	 * Stamps ReceivedShipmentDate from the first status audit whose NewStatus matches the NewStatus in the context.
	 * 
	 * @param shipmentElem
	 * @param uiContext
	 * @return
	 */
	public static Element addReceivedDayAndTimeToShipment(Element shipmentElem, SCUIContext uiContext) {
		Element statusAudits = SCXmlUtil.getChildElement(shipmentElem, "ShipmentStatusAudits");

		if (!(SCUIUtils.isVoid(statusAudits))) {
			Iterator<Element> itr = SCXmlUtil.getChildren(statusAudits);

			// Audits are walked in document order and the first one whose NewStatus equals the
			// context's NewStatus wins; the context must carry a NewStatus string, since equals is
			// called on it. If no audit matches, the shipment comes back unchanged.
			while (itr.hasNext()) {
				Element statusAudit = itr.next();
				// Get status value on screen
				String newStatusValue = SCXmlUtil.getAttribute(statusAudit, "NewStatus");

				// Get the newStatus passed in input
				String newStatusInputvalue = (String) uiContext.getAttribute("NewStatus");

				// Match the newStatus with input parameter of context
				if (newStatusInputvalue.equals(newStatusValue)) {
					String newStatusDateStr = SCXmlUtil.getAttribute(statusAudit, "NewStatusDate");
					// A matching audit without NewStatusDate still ends the search, leaving
					// ReceivedShipmentDate unset.
					if (newStatusDateStr != null) {
						SCXmlUtil.setAttribute(shipmentElem, "ReceivedShipmentDate", newStatusDateStr);
					}
					break;
				}
			}
		}
		return shipmentElem;
	}

	/**
	 * 
	 * @param shipmentElem
	 * @param newStatusDateStr
	 * @param uiContext
	 * @return
	 */
	public static Element addReceivedStatusToShipment(Element shipmentElem, String newStatusDateStr, SCUIContext uiContext) {
		// Only ExpectedDeliveryDate is checked for presence; the caller must pass a parseable
		// newStatusDateStr. As in addReceivedStatusToShipmentNode, only a strictly later date is
		// delayed.
		String expectedDeliveryDateStr = SCXmlUtil.getAttribute(shipmentElem, "ExpectedDeliveryDate");

		if (expectedDeliveryDateStr != null && expectedDeliveryDateStr.length() > 0) {
			long newStatusDateInMilliSec = YTimestamp.newMutableTimestamp(newStatusDateStr).getTime();
			long expectedDeliveryDateInMilliSec = YTimestamp.newMutableTimestamp(expectedDeliveryDateStr).getTime();
			String receivedStatus = "";
			if (newStatusDateInMilliSec > expectedDeliveryDateInMilliSec) {
				receivedStatus = SCUILocalizationHelper.getString(uiContext, "RECEIVE_DELAYED");
			} else {
				receivedStatus = SCUILocalizationHelper.getString(uiContext, "RECEIVE_ON_TIME");
			}
			SCXmlUtil.setAttribute(shipmentElem, "ReceivedStatus", receivedStatus);
		}
		return shipmentElem;
	}

	/**
	 * Stamps isShipmentReceived "N" as soon as any Case container has IsReceived "N", and "Y"
	 * otherwise, including when Containers has no children; nothing is stamped when Containers is
	 * absent.
	 */
	public static void addShipmentStatusToShipmentNode(Element shipmentElem, SCUIContext uiContext) {

		Element containers = SCXmlUtil.getChildElement(shipmentElem, "Containers");

		if (!(SCUIUtils.isVoid(containers))) {
			Iterator<Element> itr = SCXmlUtil.getChildren(containers);

			while (itr.hasNext()) {
				Element container = itr.next();
				String containerType = SCXmlUtil.getAttribute(container, "ContainerType");
				String isReceived = SCXmlUtil.getAttribute(container, "IsReceived");
				// Only direct children of Containers are checked, with case-sensitive matches; a
				// Case whose IsReceived is empty or any value other than "N" counts as received
				// here.
				if (containerType.equals("Case") && isReceived.equals("N")) {
					SCXmlUtil.setAttribute(shipmentElem, "isShipmentReceived", "N");
					return;
				}

			}
			SCXmlUtil.setAttribute(shipmentElem, "isShipmentReceived", "Y");
		}
	}

	/**
	 * Delayed only when the expected date is strictly before the start of today; any time today,
	 * even one already past, and every later date count as on time.
	 */
	public static Element addExpectedStatusToShipmentNode(Element shipmentElem, SCUIContext uiContext) {

		// DayStartTimeInMilliSec
		HashMap<String, String> timeMap = ISFMashupUtils.getCurrentStartAndEndDayTimes(uiContext, "yyyy-MM-dd'T'HH:mm:ss");

		long dayStartTime = new Long(timeMap.get("DayStartTimeInMilliSec"));
		String expectedDeliveryDateStr = SCXmlUtil.getAttribute(shipmentElem, "ExpectedDeliveryDate");

		if (expectedDeliveryDateStr != null && expectedDeliveryDateStr.length() > 0) {

			long expectedDeliveryDate = YTimestamp.newMutableTimestamp(expectedDeliveryDateStr).getTime();
			String receive = "";
			if (expectedDeliveryDate < dayStartTime) {
				receive = SCUILocalizationHelper.getString(uiContext, "RECEIVE_DELAYED");
			} else {
				receive = SCUILocalizationHelper.getString(uiContext, "RECEIVE_ON_TIME");
			}
			SCXmlUtil.setAttribute(shipmentElem, "ExpectedStatus", receive);
		}
		return shipmentElem;

	}

	/**
	 * Stamps the total and received counts of "Case" containers on the shipment.
	 * 
	 * @param shipmentElem
	 * @param uiContext
	 */
	public static void addContainersCountToShipmentNode(Element shipmentElem, SCUIContext uiContext) {
		// Counts every descendant Container of the shipment, but only Case containers, and a
		// container counts as received only when IsReceived is exactly "Y". For example, three
		// Cases (two with Y) plus one other type give 3 total and 2 received. Unlike
		// addShipmentStatusToShipmentNode, a Case with an empty IsReceived counts as not received
		// here.
		NodeList contNL = shipmentElem.getElementsByTagName("Container");
		int totalContainers = 0;
		int totalReceivedContainers = 0;
		for (int i = 0; i < contNL.getLength(); i++) {
			Element container = (Element) contNL.item(i);
			String containerType = container.getAttribute("ContainerType");
			if (containerType.equals("Case")) {
				if (container.getAttribute("IsReceived").equals("Y")) {
					totalReceivedContainers = totalReceivedContainers + 1;
				}

				totalContainers = totalContainers + 1;
			}

		}

		SCXmlUtil.setAttribute(shipmentElem, "TotalNumberOfContainers", totalContainers);
		SCXmlUtil.setAttribute(shipmentElem, "TotalNumberOfReceivedContainers", totalReceivedContainers);
	}

	/**
	 * For each Shipment child, sets DisplayOrderNoDesc and then makes two mashup calls keyed by
	 * ShipmentKey, one for short discrepancies and one for unreceived containers, so a list of n
	 * shipments costs 2n calls. The list is changed in place and returned.
	 */
	public static Element getReceivableShipmentsFromShipmentList(Element eShipmentList, SCUIContext uiContext) {
		for (Iterator<Element> shipmentListItr = SCXmlUtil.getChildren(eShipmentList, "Shipment").iterator(); shipmentListItr.hasNext();) {
			Element eShipment = shipmentListItr.next();
			String displayOrderNo = ShipmentUtils.getDisplayOrderNo(SCXmlUtil.getAttribute(eShipment, "DisplayOrderNo"), "|", ", ", false);
			// Only the literal result "MULTIPLE" is swapped for its localized text; any other
			// order number string is stamped as returned.
			if ("MULTIPLE".equals(displayOrderNo)) {
				displayOrderNo = SCUILocalizationHelper.getString(uiContext, displayOrderNo);
			}
			SCXmlUtil.setAttribute(eShipment, "DisplayOrderNoDesc", displayOrderNo);
			Element shipmentEle = SCXmlUtil.createDocument("Shipment").getDocumentElement();
			shipmentEle.setAttribute("ShipmentKey", (SCXmlUtil.getAttribute(eShipment, "ShipmentKey")));
			Element getShortDiscrepancyDetails = null;
			String tempISFGetShortReceivingDiscrepancyListForReceiving = "isf.receiving.ISFGetShortReceivingDiscrepancyList";
			getShortDiscrepancyDetails = (Element) SCUIMashupHelper.invokeMashup(tempISFGetShortReceivingDiscrepancyListForReceiving, shipmentEle,
					uiContext);

			// A null reply stamps 0; otherwise TotalNumberOfRecords is copied as text, unchecked.
			if (getShortDiscrepancyDetails != null) {
				SCXmlUtil.setAttribute(eShipment, "TotalShortDiscrepancyCount",
						SCXmlUtil.getAttribute(getShortDiscrepancyDetails, "TotalNumberOfRecords"));

			} else {
				SCXmlUtil.setAttribute(eShipment, "TotalShortDiscrepancyCount", 0);
			}
			Element containerEle = SCXmlUtil.createDocument("Container").getDocumentElement();
			containerEle.setAttribute("ShipmentKey", (SCXmlUtil.getAttribute(eShipment, "ShipmentKey")));
			Element unreceivedContainersDetails = null;
			String tempisfGetUnrecievedContainersCount = "isf.receiving.getUnrecievedContainersCount";
			unreceivedContainersDetails = (Element) SCUIMashupHelper.invokeMashup(tempisfGetUnrecievedContainersCount, containerEle, uiContext);
			
			if(unreceivedContainersDetails!=null)
			{
				SCXmlUtil.setAttribute(eShipment, "TotalUnreceivedContainersCount",
						SCXmlUtil.getAttribute(unreceivedContainersDetails, "TotalNumberOfRecords"));
						
			}else
			{
				SCXmlUtil.setAttribute(eShipment, "TotalUnreceivedContainersCount", 0);
			}
			
		}
		
		// The guard keeps the whole list from being turned into a string when verbose logging is
		// off.
		if(logger.isVerboseEnabled())
			logger.verbose("getReceivableShipmentsFromShipmentList:-"+SCXmlUtil.getString(eShipmentList));
		
		return eShipmentList;
	}

	/**
	 * Returns true when any Transaction under AllowedTransactions has a Tranid that contains
	 * INCLUDE_IN_RECEIPT anywhere, since this is a substring match; a void shipment yields false.
	 */
	public static boolean isReceivingAllowedForShipment(Element eShipment) {
		boolean isReceivingAllowed = false;
		if (!SCUIUtils.isVoid(eShipment)) {
			Element eAllowedTransactions = SCXmlUtil.getChildElement(eShipment, "AllowedTransactions");
			ArrayList<Element> allowedTransListItr = SCXmlUtil.getChildren(eAllowedTransactions, "Transaction");
			for (Iterator<Element> itr = allowedTransListItr.iterator(); itr.hasNext();) {
				Element eTrans = itr.next();
				String tranId = eTrans.getAttribute("Tranid");
				if (tranId.contains("INCLUDE_IN_RECEIPT")) {
					isReceivingAllowed = true;
					break;
				}
			}
		}
		return isReceivingAllowed;
	}

	/**
	 * Returns true and imports the first receipt whose OpenReceiptFlag is true into eOutput. It
	 * also returns true when the shipment has no receipts at all, without importing anything, and
	 * false only when receipts exist and none is open; callers can tell the two true cases apart
	 * by whether eOutput gained a Receipt.
	 */
	public static boolean getOpenReceipt(Element eOutput, String shipmentKey, SCUIContext uiContext) {
		boolean receiptOpen = false;
		Element getReceiptListInput = SCXmlUtil.createDocument("Receipt").getDocumentElement();
		getReceiptListInput.setAttribute("ShipmentKey", shipmentKey);
		Element getReceiptListOutput = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.getReceiptListByShipmentKey", getReceiptListInput, uiContext);
		NodeList receiptNL = getReceiptListOutput.getElementsByTagName("Receipt");
		if (receiptNL.getLength() != 0) {
			for (int i = 0; i < receiptNL.getLength(); i++) {
				Element receipt = (Element) receiptNL.item(i);
				if (SCXmlUtil.getBooleanAttribute(receipt, "OpenReceiptFlag")) {
					SCXmlUtil.importElement(eOutput, receipt);
					receiptOpen = true;
					break;
				}
			}
		} else {
			receiptOpen = true;
		}
		return receiptOpen;
	}

	/**
	 * Builds a shipment query flagged with InvokedFromEntity Order and returns the mashup output
	 * unchanged.
	 */
	public static Element getReceivableShipmentsByOrder(Element eOrder, SCUIContext uiContext) {
		Element eShipment = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		eShipment.setAttribute("InvokedFromEntity", "Order");
		Element eShipmentLine = SCXmlUtil.createChild(SCXmlUtil.createChild(eShipment, "ShipmentLines"), "ShipmentLine");

		String documentType = eOrder.getAttribute("DocumentType");

		// Document types 0005 and 0006 filter by OrderNo on the shipment line, type 0001 filters
		// on ChainedFromOrderHeaderKey of a nested OrderLine, and any other type sends no order
		// filter at all.
		if ("0005".equals(documentType) || "0006".equals(documentType)) {
			eShipmentLine.setAttribute("OrderNo", eOrder.getAttribute("OrderNo"));
		} else if ("0001".equals(documentType)) {
			Element eOrderLine = SCXmlUtil.createChild(eShipmentLine, "OrderLine");
			eOrderLine.setAttribute("ChainedFromOrderHeaderKey", eOrder.getAttribute("OrderHeaderKey"));
		}

		return (Element) SCUIMashupHelper.invokeMashup("isf.receiving.getShipmentListForReceiving", eShipment, uiContext);
	}

	/**
	 * Returns null without calling the mashup when the key is void.
	 */
	public static Element getShipmentDetailsByShipmentKey(String shipmentKey, SCUIContext uiContext) {
		Element eShipmentDetails = null;
		if (!(SCUIUtils.isVoid(shipmentKey))) {
			Element eShipment = SCXmlUtil.createDocument("Shipment").getDocumentElement();
			eShipment.setAttribute("ShipmentKey", shipmentKey);
			eShipmentDetails = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.getReceivingShipmentDetails", eShipment, uiContext);
		}
		return eShipmentDetails;
	}

	/**
	 * Each call runs its own details mashup, so stamping both status and document type for one
	 * shipment fetches the details twice; nothing is stamped when the details are void.
	 */
	public static void stampShipmentStatusOnElement(Element eOutput, String shipmentKey, SCUIContext uiContext) {
		Element eShipmentDetails = getShipmentDetailsByShipmentKey(shipmentKey, uiContext);
		if (!(SCUIUtils.isVoid(eShipmentDetails))) {
			eOutput.setAttribute("ShipmentStatus", eShipmentDetails.getAttribute("Status"));
		}
	}

	public static void stampDocumentTypesOnElement(Element eOutput, String shipmentKey, SCUIContext uiContext) {
		Element eShipmentDetails = getShipmentDetailsByShipmentKey(shipmentKey, uiContext);
		if (!(SCUIUtils.isVoid(eShipmentDetails))) {
			eOutput.setAttribute("DocumentType", eShipmentDetails.getAttribute("DocumentType"));
		}
	}

	/**
	 * Falls back to an empty string when the rule mashup returns nothing; callers compare
	 * receipt-line DispositionCode against this value to split good from damaged.
	 */
	public static String getDefaultDispositionCode(String documentType, SCUIContext uiContext) {
		String defaultDispositionCode = "";
		Element eRule = SCXmlUtil.createDocument("Rules").getDocumentElement();

		eRule.setAttribute("DocumentType", documentType);

		Element eRuleDetails = (Element) SCUIMashupHelper.invokeMashup("isf.shipment.receiving.getDefaultDispositionCode", eRule, uiContext);

		if (!(SCUIUtils.isVoid(eRuleDetails))) {
			defaultDispositionCode = eRuleDetails.getAttribute("RuleSetValue");
		}
		return defaultDispositionCode;
	}

	/**
	 * Defaults to "0" when the mashup returns nothing; otherwise TotalNumberOfRecords is passed
	 * through as text.
	 */
	public static String getReceiveShipmentNotesCount(String shipmentKey, SCUIContext uiContext) {
		String notesCount = "0";
		Element input = SCXmlUtil.createDocument("Note").getDocumentElement();
		input.setAttribute("TableKey", shipmentKey);
		input.setAttribute("TableName", "YFS_SHIPMENT");
		Element output = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.notes.getNotesCount", input, uiContext);
		if (!(SCUIUtils.isVoid(output))) {
			notesCount = output.getAttribute("TotalNumberOfRecords");
		}
		return notesCount;
	}

	public static void stampReceivingQuantityAttributes(Element eShipmentLine, SCUIContext uiContext) {
		if (!(SCUIUtils.isVoid(eShipmentLine))) {

		}
	}

	/**
	 * Good lines are those whose DispositionCode equals the default code (EQ); the damaged query
	 * below uses NE with the same code, so the two calls split lines by that comparison.
	 * maxRecords of 0 or less sends no limit, and isOverage adds an LPNNoQryType of VOID.
	 */
	public static Element getGoodReceiptLineListByReceiptHeaderKey(String receiptHeaderKey, String itemId, String uom, String documentType, int maxRecords,
			SCUIContext uiContext, boolean isOverage) {
		Element eReceipt = SCXmlUtil.createDocument("ReceiptLine").getDocumentElement();
		eReceipt.setAttribute("ReceiptHeaderKey", receiptHeaderKey);
		eReceipt.setAttribute("ItemID", itemId);
		eReceipt.setAttribute("UnitOfMeasure", uom);
		eReceipt.setAttribute("DispositionCodeQryType", "EQ");
		eReceipt.setAttribute("DispositionCode", ISFReceivingUtils.getDefaultDispositionCode(documentType, uiContext));
		if (isOverage) {
			eReceipt.setAttribute("LPNNoQryType", "VOID");
		}
		if (maxRecords > 0) {
			eReceipt.setAttribute("MaximumRecords", String.valueOf(maxRecords));
		}
		return (Element) SCUIMashupHelper.invokeMashup("isf.receiving.getGoodReceiptLineList", eReceipt, uiContext);
	}

	/**
	 * Mirror of the good-line query with DispositionCodeQryType NE and a different mashup; the
	 * other inputs are built identically.
	 */
	public static Element getDamagedReceiptLineListByReceiptHeaderKey(String receiptHeaderKey, String itemId, String uom, String documentType,
			int maxRecords, SCUIContext uiContext, boolean isOverage) {
		Element eReceipt = SCXmlUtil.createDocument("ReceiptLine").getDocumentElement();
		eReceipt.setAttribute("ReceiptHeaderKey", receiptHeaderKey);
		eReceipt.setAttribute("ItemID", itemId);
		eReceipt.setAttribute("UnitOfMeasure", uom);
		eReceipt.setAttribute("DispositionCodeQryType", "NE");
		eReceipt.setAttribute("DispositionCode", ISFReceivingUtils.getDefaultDispositionCode(documentType, uiContext));
		if (isOverage) {
			eReceipt.setAttribute("LPNNoQryType", "VOID");
		}
		if (maxRecords > 0) {
			eReceipt.setAttribute("MaximumRecords", String.valueOf(maxRecords));
		}
		return (Element) SCUIMashupHelper.invokeMashup("isf.receiving.getDamagedReceiptLineList", eReceipt, uiContext);
	}

	public static Element getReceiptLineListBySerialNo(String serialNo, SCUIContext uiContext) {
		Element eReceipt = SCXmlUtil.createDocument("ReceiptLine").getDocumentElement();
		eReceipt.setAttribute("SerialNo", serialNo);
		Element eReceiptOutput = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.getReceiptLineListBySerialNo", eReceipt, uiContext);
		return eReceiptOutput;
	}

	/**
	 * Whole values print without a fraction, e.g. 3.0 gives "3" and 2.5 gives "2.5". Values beyond
	 * the long range fail the equality after the saturating cast and print as Double.toString,
	 * e.g. "1.0E20", and NaN prints "NaN".
	 */
	public static String formatDoubleQuantity(double quantity) {
		if (quantity == (long) quantity) {
			return String.format("%d", (long) quantity);
		} else {
			return String.format("%s", quantity);
		}
	}

	/**
	 * The three attributes are copied with DOM getAttribute, which yields an empty string when one
	 * is missing on the shipment.
	 */
	public static Element getReceivingPrefernce(Element shipmentElem, SCUIContext uiContext) {
		Element getRecPrefInput = SCXmlUtil.createDocument("ReceivingPreference").getDocumentElement();
		getRecPrefInput.setAttribute("DocumentType", shipmentElem.getAttribute("DocumentType"));
		getRecPrefInput.setAttribute("BuyerOrganizationCode", shipmentElem.getAttribute("BuyerOrganizationCode"));
		getRecPrefInput.setAttribute("SellerOrganizationCode", shipmentElem.getAttribute("SellerOrganizationCode"));
		Element getRecPrefOutput = (Element) SCUIMashupHelper
				.invokeMashup("isf.receiving.getReceivingPreferencesByDocumentType", getRecPrefInput, uiContext);
		return getRecPrefOutput;
	}

	/**
	 * Receives one receipt line with the default disposition code, so the quantity goes in as good
	 * stock.
	 */
	public static Element receiveOrderByItem(String itemId, String uom, String shipmentKey, double quantityToReceive, String documentType, String serialNo,
			String enterpriseCode, SCUIContext uiContext) {
		// Zero or negative quantities fall back to one unit; the quantity is sent via
		// String.valueOf, so 2 becomes "2.0".
		if (SCUIUtils.isVoid(Double.valueOf(quantityToReceive)) || (quantityToReceive <= 0)) {
			quantityToReceive = 1.00;
		}
		Element eReceiveOrder = SCXmlUtil.createDocument("Receipt").getDocumentElement();
		eReceiveOrder.setAttribute("ShipmentKey", shipmentKey);
		eReceiveOrder.setAttribute("DocumentType", documentType);
		Element eReceiptLine = SCXmlUtil.createChild(SCXmlUtil.createChild(eReceiveOrder, "ReceiptLines"), "ReceiptLine");

		eReceiptLine.setAttribute("ItemID", itemId);
		eReceiptLine.setAttribute("UnitOfMeasure", uom);
		eReceiptLine.setAttribute("Quantity", String.valueOf(quantityToReceive));
		eReceiptLine.setAttribute("EnterpriseCode", enterpriseCode);
		eReceiptLine.setAttribute("DispositionCode", ISFReceivingUtils.getDefaultDispositionCode(documentType, uiContext));

		// SerialNo is sent only when non-null and non-empty.
		if (!(serialNo == null) && serialNo.length() > 0) {
			eReceiptLine.setAttribute("SerialNo", serialNo);
		}
		return (Element) SCUIMashupHelper.invokeMashup("isf.receiving.receiveShipmentLine", eReceiveOrder, uiContext);
	}

	/**
	 * Unreceives the whole receipt line named by the two keys through a single mashup call.
	 */
	public static Element unReceiveOrderByItemSerial(String receiptHeaderKey, String receiptLineKey, SCUIContext uiContext) {
		Element eUnReceiveOrderInput = SCXmlUtil.createDocument("Receipt").getDocumentElement();
		eUnReceiveOrderInput.setAttribute("ReceiptHeaderKey", receiptHeaderKey);

		Element eReceiptLine = SCXmlUtil.createChild(SCXmlUtil.createChild(eUnReceiveOrderInput, "ReceiptLines"), "ReceiptLine");
		eReceiptLine.setAttribute("ReceiptLineKey", receiptLineKey);
		eReceiptLine.setAttribute("UnreceiveEntireLine", "Y");

		Element eUnReceiveOrderOutput = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.unreceiveSerializedShipmentLine", eUnReceiveOrderInput, uiContext);
		return eUnReceiveOrderOutput;
	}

	/**
	 * Collapses ReceiptLine children with the same ItemID:UnitOfMeasure key into the first line
	 * seen, which keeps its other attributes and gains GoodReceivedQty, DamagedReceivedQty and
	 * ReceivedQuantity totals. For example, item A/EA with qty 2 at the default code plus A/EA
	 * with qty 1 at another code yields one line with 2 good, 1 damaged, 3 received, and
	 * TotalNumberOfRecords 1.
	 */
	public static Element mergeReceiptLines(Element eOutput, String documentType, SCUIContext uiContext) {
		String defaultDispCode = getDefaultDispositionCode(documentType, uiContext);
		ArrayList<Element> receiptLineList = SCXmlUtil.getChildren(eOutput, "ReceiptLine");
		Map<String, Element> uniqueReceiptLineList = new HashMap<String, Element>();
		if (!(SCUIUtils.isVoid(receiptLineList)) && receiptLineList.size() > 0) {
			for (int i = 0; i < receiptLineList.size(); i++) {
				Element receiptLine = receiptLineList.get(i);
				String uom = receiptLine.getAttribute("UnitOfMeasure");
				String itemId = receiptLine.getAttribute("ItemID");
				String key = itemId + ":" + uom;
				double quantity = SCXmlUtil.getDoubleAttribute(receiptLine, "Quantity");
				String dispositionCode = SCXmlUtil.getAttribute(receiptLine, "DispositionCode");

				if (uniqueReceiptLineList.containsKey(key)) {
					Element existingReceiptLine = uniqueReceiptLineList.get(key);
					double existingGoodQty = SCXmlUtil.getDoubleAttribute(existingReceiptLine, "GoodReceivedQty");
					double existingDamagedQty = SCXmlUtil.getDoubleAttribute(existingReceiptLine, "DamagedReceivedQty");
					double existingReceivedQty = SCXmlUtil.getDoubleAttribute(existingReceiptLine, "ReceivedQuantity");
					// The current line's disposition decides which bucket its quantity joins,
					// while the kept line holds the running totals.
					if (defaultDispCode.equals(dispositionCode)) {
						SCXmlUtil.setAttribute(existingReceiptLine, "GoodReceivedQty", (existingGoodQty + quantity));
					} else {
						SCXmlUtil.setAttribute(existingReceiptLine, "DamagedReceivedQty", (existingDamagedQty + quantity));
					}
					SCXmlUtil.setAttribute(existingReceiptLine, "ReceivedQuantity", (existingReceivedQty + quantity));
				} else {
					double goodQty = 0;
					double damagedQty = 0;
					if (defaultDispCode.equals(dispositionCode)) {
						goodQty = quantity;
					} else {
						damagedQty = quantity;
					}
					SCXmlUtil.setAttribute(receiptLine, "DamagedReceivedQty", damagedQty);
					SCXmlUtil.setAttribute(receiptLine, "GoodReceivedQty", goodQty);
					SCXmlUtil.setAttribute(receiptLine, "ReceivedQuantity", quantity);

					uniqueReceiptLineList.put(key, receiptLine);
				}

				// Every line is detached, the kept ones included, which is safe because the loop
				// walks a separate list; only the kept lines are re-appended below.
				eOutput.removeChild(receiptLine);
			}

		}
		Collection<Element> finalReceiptLines = uniqueReceiptLineList.values();

		// Re-appended in HashMap iteration order, so merged lines need not keep their original
		// document order.
		for (Element finalReceiptLine : finalReceiptLines) {
			eOutput.appendChild(finalReceiptLine);
		}
		SCXmlUtil.setAttribute(eOutput, "TotalNumberOfRecords", uniqueReceiptLineList.size());
		return eOutput;
	}

	/**
	 * Same merge as the overload above, but the default code comes from the caller instead of a
	 * mashup, and no value is returned. Each kept line also gets an item ImageURL and, for model
	 * items, variation attributes.
	 */
	public static void mergeReceiptLines(SCUIContext uiContext, Element eOutput, String defaultDispCode) {
		ArrayList<Element> receiptLineList = SCXmlUtil.getChildren(eOutput, "ReceiptLine");
		Map<String, Element> uniqueReceiptLineList = new HashMap<String, Element>();
		if (!(SCUIUtils.isVoid(receiptLineList)) && receiptLineList.size() > 0) {
			for (int i = 0; i < receiptLineList.size(); i++) {
				Element receiptLine = receiptLineList.get(i);
				String uom = receiptLine.getAttribute("UnitOfMeasure");
				String itemId = receiptLine.getAttribute("ItemID");
				String key = itemId + ":" + uom;
				double quantity = SCXmlUtil.getDoubleAttribute(receiptLine, "Quantity");
				String dispositionCode = SCXmlUtil.getAttribute(receiptLine, "DispositionCode");

				if (uniqueReceiptLineList.containsKey(key)) {
					Element existingReceiptLine = uniqueReceiptLineList.get(key);
					double existingGoodQty = SCXmlUtil.getDoubleAttribute(existingReceiptLine, "GoodReceivedQty");
					double existingDamagedQty = SCXmlUtil.getDoubleAttribute(existingReceiptLine, "DamagedReceivedQty");
					double existingReceivedQty = SCXmlUtil.getDoubleAttribute(existingReceiptLine, "ReceivedQuantity");
					if (defaultDispCode.equals(dispositionCode)) {
						SCXmlUtil.setAttribute(existingReceiptLine, "GoodReceivedQty", (existingGoodQty + quantity));
					} else {
						SCXmlUtil.setAttribute(existingReceiptLine, "DamagedReceivedQty", (existingDamagedQty + quantity));
					}
					SCXmlUtil.setAttribute(existingReceiptLine, "ReceivedQuantity", (existingReceivedQty + quantity));
				} else {
					double goodQty = 0;
					double damagedQty = 0;
					if (defaultDispCode.equals(dispositionCode)) {
						goodQty = quantity;
					} else {
						damagedQty = quantity;
					}
					SCXmlUtil.setAttribute(receiptLine, "DamagedReceivedQty", damagedQty);
					SCXmlUtil.setAttribute(receiptLine, "GoodReceivedQty", goodQty);
					SCXmlUtil.setAttribute(receiptLine, "ReceivedQuantity", quantity);

					// Item details are decorated only when a key is first seen, so once per item
					// and unit; the details of lines merged into it are dropped with them.
					Element orderLine = SCXmlUtil.getChildElement(receiptLine, "OrderLine");
					Element itemDetails = null;
					if (!SCUtil.isVoid(orderLine)) {
						itemDetails = SCXmlUtil.getChildElement(orderLine, "ItemDetails");
					}
					if (!SCUtil.isVoid(itemDetails)) {
						itemDetails.setAttribute("ImageURL", ISFMashupUtils.getItemImageUrl(SCXmlUtil.getChildElement(itemDetails,
								"PrimaryInformation")));
						if (ISFItemUtils.isModelItem(itemDetails)) {
							ISFItemUtils.stampVariationAttributesOnItem(uiContext, itemDetails);
						}
					}

					uniqueReceiptLineList.put(key, receiptLine);
				}

				eOutput.removeChild(receiptLine);
			}

		}
		Collection<Element> finalReceiptLines = uniqueReceiptLineList.values();

		for (Element finalReceiptLine : finalReceiptLines) {
			eOutput.appendChild(finalReceiptLine);
		}
		SCXmlUtil.setAttribute(eOutput, "TotalNumberOfRecords", uniqueReceiptLineList.size());
	}
}
