/* Stand-in for the outside web framework's string look-up: reads the project's own message
 * bundle (isfbundle.properties); a key it lacks is returned as it is. Values stored in the
 * database come back as stored. */
package com.sterlingcommerce.ui.web.framework.helpers;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SCUILocalizationHelper {

	public static String getString(SCUIContext uiContext, String key) {
		try {
			return ResourceBundle.getBundle("isfbundle", java.util.Locale.ROOT,
					Thread.currentThread().getContextClassLoader()).getString(key);
		} catch (MissingResourceException | NullPointerException e) {
			return key;
		}
	}

	public static String getDBString(SCUIContext uiContext, String value) {
		return value;
	}
}
