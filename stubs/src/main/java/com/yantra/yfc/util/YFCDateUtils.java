/* Stand-in for the outside framework's date helpers: only the members this project calls, over java.util.Calendar. */
package com.yantra.yfc.util;

import java.util.Calendar;
import java.util.Date;

public class YFCDateUtils {

	private YFCDateUtils() {
	}

	/** A new date that many days (calendar days, same wall-clock time) after the given one. */
	public static YFCDate getNewDate(YFCDate date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date == null ? new Date() : date);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return new YFCDate(cal.getTimeInMillis());
	}

	/**
	 * Whether d1 is after d2. With considerTime the full instants are compared, otherwise only
	 * the days (in the JVM's time zone). A null date is before every date.
	 */
	public static boolean GT(YFCDate d1, YFCDate d2, boolean considerTime) {
		return compare(d1, d2, considerTime) > 0;
	}

	/** Whether d1 is before d2; see {@link #GT(YFCDate, YFCDate, boolean)}. */
	public static boolean LT(YFCDate d1, YFCDate d2, boolean considerTime) {
		return compare(d1, d2, considerTime) < 0;
	}

	private static int compare(YFCDate d1, YFCDate d2, boolean considerTime) {
		if (d1 == null || d2 == null) {
			return d1 == d2 ? 0 : (d1 == null ? -1 : 1);
		}
		if (considerTime) {
			return Long.compare(d1.getTime(), d2.getTime());
		}
		return Long.compare(dayOf(d1), dayOf(d2));
	}

	private static long dayOf(Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		return cal.get(Calendar.YEAR) * 1000L + cal.get(Calendar.DAY_OF_YEAR);
	}
}
