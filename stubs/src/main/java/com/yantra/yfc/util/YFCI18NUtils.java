/* Stand-in for the outside framework's message lookup: only the members this project calls; it reads the project's message bundle "isfbundle". */
package com.yantra.yfc.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class YFCI18NUtils {

	private static final String BUNDLE = "isfbundle";

	private YFCI18NUtils() {
	}

	/** The message of the key in the locale's language; the key itself when there is none. */
	public static String getString(String key, YFCLocale locale) {
		if (key == null) {
			return null;
		}
		Locale javaLocale = locale == null ? Locale.getDefault() : locale.getJavaLocale();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = YFCI18NUtils.class.getClassLoader();
		}
		try {
			return ResourceBundle.getBundle(BUNDLE, javaLocale, loader).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
