/* Stand-in for the outside web framework's user preferences: the locale the user signed in with
 * (session attribute CurrentLocale, set at sign-in, else "en_US"). */
package com.sterlingcommerce.ui.web.framework.context;

public class SCUIUserPreferences {

	private final SCUIContext context;

	SCUIUserPreferences(SCUIContext context) {
		this.context = context;
	}

	public Locale getLocale() {
		Object locale = context.getSession().getAttribute("CurrentLocale");
		return new Locale(locale == null ? "en_US" : locale.toString());
	}

	public static class Locale {

		private final String localeCode;

		Locale(String localeCode) {
			this.localeCode = localeCode;
		}

		public String getLocaleCode() {
			return localeCode;
		}
	}
}
