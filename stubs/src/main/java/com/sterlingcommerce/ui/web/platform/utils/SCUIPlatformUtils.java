/* Stand-in for the outside web framework's sign-in helpers: the providers named by context-params
 * (the login page from scui-login-page-provider), the user's locale, and a new
 * session token. */
package com.sterlingcommerce.ui.web.platform.utils;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.extensions.ISCUILoginPageProvider;

import java.util.UUID;

import javax.servlet.ServletContext;

public class SCUIPlatformUtils {

	public static String getLoginPage(SCUIContext uiContext) {
		ISCUILoginPageProvider provider = newProvider(uiContext.getServletContext(), "scui-login-page-provider");
		provider.init();
		return provider.getLoginPage(uiContext);
	}

	/** A new instance of the provider class that the context-param names. */
	@SuppressWarnings("unchecked")
	public static <T> T newProvider(ServletContext servletContext, String param) {
		String className = servletContext.getInitParameter(param);
		try {
			return (T) Class.forName(className, true, Thread.currentThread().getContextClassLoader())
					.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new IllegalStateException("Unable to make the provider " + param + ": " + className, e);
		}
	}

	public static void changeLocaleForUser(SCUIContext uiContext, String localeCode) {
		uiContext.getSession().setAttribute("SCUI_USER_LOCALE", localeCode);
	}

	public static String refreshJWT(SCUIContext uiContext) {
		return UUID.randomUUID().toString();
	}
}
