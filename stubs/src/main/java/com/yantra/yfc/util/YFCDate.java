/* Stand-in for the outside framework's date: only the members this project calls, over java.util.Date and SimpleDateFormat. */
package com.yantra.yfc.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YFCDate extends Date {

	private static final long serialVersionUID = 1L;

	/**
	 * yyyy-MM-dd, optionally followed by 'T' (or a space) and HH:mm[:ss[.fraction]], optionally
	 * followed by a zone: Z, +HH:mm, +HHmm or +HH.
	 */
	private static final Pattern DATE = Pattern.compile(
			"(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d{1,9}))?)?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

	/** Now. */
	public YFCDate() {
		super();
	}

	public YFCDate(long time) {
		super(time);
	}

	/** The date the text names (see {@link #parse(String, TimeZone)}); null for null or blank text. */
	public static YFCDate getYFCDate(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		return new YFCDate(parse(text, TimeZone.getDefault()));
	}

	/** This date written with a SimpleDateFormat pattern, in the JVM's time zone. */
	public String getString(String format) {
		return new SimpleDateFormat(format).format(this);
	}

	/**
	 * Milliseconds of a date written as yyyy-MM-dd or yyyy-MM-dd'T'HH:mm[:ss[.fraction]], with an
	 * optional zone (Z, +HH:mm, +HHmm, +HH). Text without a zone is read in the given zone; a date
	 * without a time is the start of that day. Other text throws IllegalArgumentException.
	 */
	protected static long parse(String text, TimeZone zone) {
		if (text == null) {
			throw new IllegalArgumentException("No date to parse");
		}
		Matcher m = DATE.matcher(text.trim());
		if (!m.matches()) {
			throw new IllegalArgumentException("Unparseable date: \"" + text + "\"");
		}
		try {
			LocalDate day = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
			LocalTime time = LocalTime.MIDNIGHT;
			if (m.group(4) != null) {
				int nanos = 0;
				if (m.group(7) != null) {
					nanos = Integer.parseInt((m.group(7) + "00000000").substring(0, 9));
				}
				time = LocalTime.of(Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)),
						m.group(6) == null ? 0 : Integer.parseInt(m.group(6)), nanos);
			}
			LocalDateTime local = LocalDateTime.of(day, time);
			ZoneId zoneId = zone == null ? ZoneId.systemDefault() : zone.toZoneId();
			String offset = m.group(8);
			if (offset != null) {
				if (offset.length() == 3) {
					offset = offset + ":00";
				}
				zoneId = ZoneOffset.of(offset);
			}
			return local.atZone(zoneId).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("Unparseable date: \"" + text + "\": " + e.getMessage(), e);
		}
	}
}
