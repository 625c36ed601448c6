/* Stand-in for the outside framework's user locale (language, country and time zone): only the members this project calls. */
package com.yantra.yfc.util;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class YFCLocale {

	/** How a timestamp of any locale is written: ISO-like, to the millisecond, without a zone. */
	private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

	private static final Map<String, YFCLocale> LOCALES = new ConcurrentHashMap<String, YFCLocale>();

	private final String code;

	private final Locale javaLocale;

	private final String timezone;

	private YFCLocale(String code) {
		this.code = code;
		String[] parts = code.split("_", 3);
		this.javaLocale = parts.length == 1 ? new Locale(parts[0]) : new Locale(parts[0], parts[1]);
		this.timezone = timezoneOf(code, parts.length == 3 ? parts[2] : null);
	}

	/** The locale named by the system property yfs.install.localecode, else the JVM's locale. */
	public static YFCLocale getDefaultLocale() {
		String code = System.getProperty("yfs.install.localecode");
		if (code == null || code.trim().length() == 0) {
			code = Locale.getDefault().toString();
		}
		return getYFCLocale(code);
	}

	/**
	 * The locale of a code such as "en_US_EST" (language, country, time zone); a null or blank
	 * code gives the default locale.
	 */
	public static YFCLocale getYFCLocale(String code) {
		if (code == null || code.trim().length() == 0) {
			return getDefaultLocale();
		}
		return LOCALES.computeIfAbsent(code.trim(), YFCLocale::new);
	}

	/**
	 * The time zone id: the system property yfs.locale.CODE.timezone, else the third part of the
	 * code when it is a time zone id, else the system property yfs.install.timezone (a bare
	 * offset such as +05:30 is read as GMT+05:30), else the JVM's time zone.
	 */
	public String getTimezone() {
		return timezone;
	}

	/** The SimpleDateFormat pattern for timestamps of this locale. */
	public String getTimestampFormat() {
		return TIMESTAMP_FORMAT;
	}

	Locale getJavaLocale() {
		return javaLocale;
	}

	@Override
	public String toString() {
		return code;
	}

	private static String timezoneOf(String code, String zonePart) {
		String tz = System.getProperty("yfs.locale." + code + ".timezone");
		if (isZoneId(tz)) {
			return tz;
		}
		if (isZoneId(zonePart)) {
			return zonePart;
		}
		tz = System.getProperty("yfs.install.timezone");
		if (tz != null && (tz.startsWith("+") || tz.startsWith("-"))) {
			tz = "GMT" + tz;
		}
		if (isZoneId(tz)) {
			return tz;
		}
		return TimeZone.getDefault().getID();
	}

	/** Whether Java knows the id (an unknown id would silently mean GMT). */
	private static boolean isZoneId(String id) {
		if (id == null || id.trim().length() == 0) {
			return false;
		}
		String found = TimeZone.getTimeZone(id).getID();
		return found.equals(id) || !"GMT".equals(found);
	}
}
