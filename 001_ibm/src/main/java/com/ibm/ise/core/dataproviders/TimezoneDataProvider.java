/*
 * Fills in a TimezoneOffset attribute on UI data elements that lack one. The UI framework calls it
 * as an additional data provider for each element of interest. Elements carrying a Timezone get an
 * offset for a date taken from work order appointment data. Note elements get one from their
 * creation timestamp and the current store's timezone in the session. Both paths hand the
 * arithmetic to DateUtils.getTimezoneOffsetForDate, so they share its "+hh:mm" or "-hh:mm" form.
 */
package com.ibm.ise.core.dataproviders;

import com.ibm.ise.utils.DateUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.w3c.dom.Element;

public class TimezoneDataProvider  implements ISCUIAdditionalDataProvider {

	@Override
	public void addAdditionalData(SCUIContext uiContext, Element input, Element output, Element interestingObject) {
		// Only handle cases where we are not supplied with the offset but have
		// the timezone
		if (interestingObject.hasAttribute("Timezone") && !interestingObject.hasAttribute("TimezoneOffset")) {

			String sDate = "";
			// Lookup order is the element's own PromisedApptStartDate, then the first
			// WorkOrderAppointment child, then the parent. Only the first branch whose condition
			// holds is tried, so an empty WorkOrderAppointments stops the search before the
			// parent. With no date, the current time is used.
			if (interestingObject.getTagName().equalsIgnoreCase("WorkOrder")) {
				if (interestingObject.hasAttribute("PromisedApptStartDate")) {
					sDate = interestingObject.getAttribute("PromisedApptStartDate");
				} else if (!SCUIUtils.isVoid(SCXmlUtil.getChildElement(interestingObject, "WorkOrderAppointments"))) {
					Element appointments = SCXmlUtil.getChildElement(interestingObject, "WorkOrderAppointments");
					if (!SCUIUtils.isVoid(SCXmlUtil.getChildElement(appointments, "WorkOrderAppointment"))) {
						sDate = SCXmlUtil.getChildElement(appointments, "WorkOrderAppointment")
								.getAttribute("PromisedApptStartDate");
					}
				} else if (!SCUIUtils.isVoid(interestingObject.getParentNode())) {
					Element parent = (Element) interestingObject.getParentNode();
					if (parent.hasAttribute("PromisedApptStartDate"))
						sDate = parent.getAttribute("PromisedApptStartDate");
				}
			}
			// Calculate the offset and set it
			interestingObject.setAttribute("TimezoneOffset",
					DateUtils.getTimezoneOffsetForDate(sDate, interestingObject.getAttribute("Timezone")));
		}
		// Runs after the block above, so a Note that already got an offset there keeps it through
		// the hasAttribute check.
		if (SCUIUtils.equals(interestingObject.getTagName(), "Note")) {
			if (!interestingObject.hasAttribute("TimezoneOffset")) {
				String createts = SCXmlUtil.getAttribute(interestingObject, "Createts");
				if (!SCUIUtils.isVoid(createts)) {
					interestingObject.setAttribute("TimezoneOffset", DateUtils.getTimezoneOffsetForDate(createts,DateUtils.getStoreTimezoneFromSession(uiContext)));
				}
			}
		}
	}

	/**
	 * Same formatting as DateUtils.getTimezoneOffsetForDate, but always for the current instant.
	 * Division truncates toward zero, so -3:30 (-12600000 ms) gives hours -3 and minutes -210 % 60
	 * = -30, both made positive, yielding "-03:30".
	 */
	public static String getTimezoneOffset(String sDate, String timezone) {
		//Set up the java timezone
		TimeZone tz = TimeZone.getTimeZone(timezone);
		//setup a date from the java timezone
		Calendar cal = GregorianCalendar.getInstance(tz);
		//get the offset in millis
		int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
		
		//Calculate the offset into hours and minutes
		String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000),
				Math.abs((offsetInMillis / 60000) % 60));
		//prefix the sign
		offset = (offsetInMillis >= 0 ? "+" : "-") + offset;
		//Return the formatted value
		return offset;
	}
	
}
