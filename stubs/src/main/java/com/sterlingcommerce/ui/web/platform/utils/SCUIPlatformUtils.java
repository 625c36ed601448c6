/* Stand-in for the outside web framework's sign-in helpers: the login page from the login-page
 * provider named by the context-param scui-login-page-provider, the user's locale, and a new
 * session token. */
package com.sterlingcommerce.ui.web.platform.utils;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.extensions.ISCUILoginPageProvider;

import java.util.UUID;

public class SCUIPlatformUtils {

	public static String getLoginPage(SCUIContext uiContext) {
		String className = uiContext.getServletContext().getInitParameter("scui-login-page-provider");
		try {
			ISCUILoginPageProvider provider = (ISCUILoginPageProvider) Class.forName(className, true,
					Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
			provider.init();
			return provider.getLoginPage(uiContext);
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new IllegalStateException("No login page provider: " + className, e);
		}
	}

	public static void changeLocaleForUser(SCUIContext uiContext, String localeCode) {
		uiContext.getSession().setAttribute("SCUI_USER_LOCALE", localeCode);
	}

	public static String refreshJWT(SCUIContext uiContext) {
		return UUID.randomUUID().toString();
	}
}
