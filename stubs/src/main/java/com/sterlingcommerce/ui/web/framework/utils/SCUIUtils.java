/* Stand-in for the outside web framework's general utility class: only the members this project
 * calls. */
package com.sterlingcommerce.ui.web.framework.utils;

import com.sterlingcommerce.baseutil.SCUtil;

public class SCUIUtils {

	/** System property that turns the development mode on when it is "true" (off otherwise). */
	public static final String DEV_MODE_PROPERTY = "scui.devmode";

	private SCUIUtils() {
	}

	/** Same rules as SCUtil.isVoid: null, blank String, empty NodeList, array, collection or map. */
	public static boolean isVoid(Object obj) {
		return SCUtil.isVoid(obj);
	}

	/** Null-safe: two nulls are equal, a null and a non-null are not. */
	public static boolean equals(String a, String b) {
		return SCUtil.equals(a, b);
	}

	/** True for "Y" or "true" in any case, after trimming; false for anything else or null. */
	public static boolean isTrue(String value) {
		if (value == null) {
			return false;
		}
		String v = value.trim();
		return "Y".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v);
	}

	/** On only when the system property scui.devmode is "true" (any case). */
	public static boolean isDevMode() {
		return "true".equalsIgnoreCase(System.getProperty(DEV_MODE_PROPERTY, "").trim());
	}
}
