/* Stand-in for the outside framework's time zone helpers: only the members this project calls. */
package com.yantra.yfc.util;

public class YFCTimeZone {

	private YFCTimeZone() {
	}

	/**
	 * The installation's time zone: the system property yfs.install.timezone as written (an id
	 * or an offset such as +05:30), else the time zone of the default locale.
	 */
	public static String getInstallTimeZoneString() {
		String tz = System.getProperty("yfs.install.timezone");
		if (tz != null && tz.trim().length() > 0) {
			return tz.trim();
		}
		return YFCLocale.getDefaultLocale().getTimezone();
	}
}
