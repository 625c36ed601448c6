/*
 * Timezone helpers for the UI layer. They resolve the installation's timezone from the platform
 * configuration, and turn a timezone ID plus an optional "yyyy-MM-dd'T'HH:mm:ss" date into a
 * signed "hh:mm" UTC offset string. getDateWithTimezoneOffset appends that offset to the date
 * itself. getStoreTimezoneFromSession supplies the store's timezone ID that callers pass in, or an
 * empty string when no CurrentStore is in the session.
 */
package com.ibm.ise.utils;

import com.ibm.icu.util.TimeZone;
import com.ibm.isf.core.utils.WSCSessionUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCConfigurator;
import com.yantra.yfc.util.YFCLocale;
import com.yantra.yfc.util.YFCTimeZone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {

    public static String getInstallationTimeZone() {

        String tz = YFCTimeZone.getInstallTimeZoneString();
        // A bare offset such as "+05:30" becomes "GMT+05:30", the custom ID form that timezone
        // lookups accept.
        if (tz.startsWith("+") || tz.startsWith("-")) {
            tz = "GMT" + tz;
        }
        return tz;
    }

    public static TimeZone getInstallTimeZone() {
        String string = YFCConfigurator.getInstance().getProperty("yfs.install.localecode"); 
        YFCLocale locale = YFCLocale.getYFCLocale(string);
        return getTimeZoneVal(locale);
   }
    
   /**
    * Falls back to the JVM default when there is no locale or the lookup yields null.
    */
   private static TimeZone getTimeZoneVal(YFCLocale aLocale) {
       TimeZone lTz = null;
       if (aLocale != null) {
           lTz = TimeZone.getTimeZone(aLocale.getTimezone());
       }
       if (lTz == null) {
           lTz = TimeZone.getDefault();
       }
       return lTz;
   }
    
	/**
	 * The date is read as wall-clock time in the target zone, and the offset in force at that
	 * instant is returned, so daylight saving at that date is reflected.
	 */
	public static String getTimezoneOffsetForDate(String sDate, String timezone) {
		//Set up the java timezone
		java.util.TimeZone tz = java.util.TimeZone.getTimeZone(timezone);
		//setup a date from the java timezone
		Calendar cal = GregorianCalendar.getInstance(tz);
		
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		formatter.setTimeZone(tz);
		
		// Use the given date, or the current time if none is given
		try {
			if (!SCUIUtils.isVoid(sDate))
				cal.setTime(formatter.parse(sDate));
			else
				cal.setTime(new Date());
		} catch (ParseException e) {
			e.printStackTrace();
		}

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

	public static String getDateWithTimezoneOffset(String sDate,String timezone) {
		return sDate + getTimezoneOffsetForDate(sDate,timezone);
	}
	
	public static String getStoreTimezoneFromSession(SCUIContext uiContext) {
		String storeTimezone = "";
		YFCElement eStore = (YFCElement) WSCSessionUtils.getObjFromSession(uiContext.getSession(),
				"CurrentStore");
		if(!SCUIUtils.isVoid(eStore)) {
		storeTimezone = eStore.getAttribute("LocaleTimeZone");
		}
		return storeTimezone;
	}
}
