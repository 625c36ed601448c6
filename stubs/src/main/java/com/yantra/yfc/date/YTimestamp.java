/* Stand-in for the outside framework's timestamp: only the members this project calls, over java.util.Date and SimpleDateFormat. */
package com.yantra.yfc.date;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import com.yantra.yfc.util.YFCDate;
import com.yantra.yfc.util.YFCLocale;

/**
 * A point in time. Timestamps made by newTimestamp are fixed; those made by newMutableTimestamp
 * (or with mutable = true) can be moved with setBeginOfDay, addHours and setTime.
 */
public class YTimestamp extends YFCDate {

	private static final long serialVersionUID = 1L;

	private final boolean mutable;

	private YTimestamp(long time, boolean mutable) {
		super(time);
		this.mutable = mutable;
	}

	/**
	 * The time written in the locale's timestamp format, or in a form {@link YFCDate} reads
	 * (yyyy-MM-dd['T'HH:mm[:ss[.SSS]]][zone]); text without a zone is read in the locale's time
	 * zone.
	 */
	public YTimestamp(String text, YFCLocale locale, boolean mutable) {
		super(parseInLocale(text, locale == null ? YFCLocale.getDefaultLocale() : locale));
		this.mutable = mutable;
	}

	/** A fixed timestamp that many days (calendar days, same wall-clock time) from now. */
	public static YTimestamp newTimestamp(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, days);
		return new YTimestamp(cal.getTimeInMillis(), false);
	}

	/** A fixed timestamp at that many milliseconds since 1970-01-01T00:00:00Z. */
	public static YTimestamp newTimestamp(long time) {
		return new YTimestamp(time, false);
	}

	/** Now. */
	public static YTimestamp newMutableTimestamp() {
		return new YTimestamp(System.currentTimeMillis(), true);
	}

	public static YTimestamp newMutableTimestamp(long time) {
		return new YTimestamp(time, true);
	}

	/**
	 * The time the text names: yyyy-MM-dd, or yyyy-MM-dd'T'HH:mm[:ss[.fraction]] with an optional
	 * zone (Z, +HH:mm, +HHmm, +HH); without a zone it is read in the JVM's time zone. Other text
	 * throws IllegalArgumentException.
	 */
	public static YTimestamp newMutableTimestamp(String text) {
		return new YTimestamp(parse(text, TimeZone.getDefault()), true);
	}

	/** Moves this timestamp back to 00:00:00.000 of its day, in the JVM's time zone. */
	public void setBeginOfDay() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(this);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		setTime(cal.getTimeInMillis());
	}

	/** Moves this timestamp by that many hours (negative moves it back). */
	public void addHours(int hours) {
		setTime(getTime() + hours * 3600000L);
	}

	@Override
	public void setTime(long time) {
		if (!mutable) {
			throw new UnsupportedOperationException("This timestamp cannot be changed");
		}
		super.setTime(time);
	}

	private static long parseInLocale(String text, YFCLocale locale) {
		TimeZone zone = TimeZone.getTimeZone(locale.getTimezone());
		if (text != null) {
			SimpleDateFormat format = new SimpleDateFormat(locale.getTimestampFormat());
			format.setLenient(false);
			format.setTimeZone(zone);
			ParsePosition pos = new ParsePosition(0);
			Date d = format.parse(text.trim(), pos);
			if (d != null && pos.getIndex() == text.trim().length()) {
				return d.getTime();
			}
		}
		return parse(text, zone);
	}
}
