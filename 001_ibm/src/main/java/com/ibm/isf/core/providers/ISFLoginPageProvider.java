/*
 * Picks the login page path from servlet context init parameters, using isf-login-page for request
 * URIs containing "isf" and scui-login-page otherwise; init and sessionDestroyed do nothing.
 */
package com.ibm.isf.core.providers;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.extensions.ISCUILoginPageProvider;

import javax.servlet.http.HttpSessionEvent;

/**
 * Login Page provider
 *
 */

public class ISFLoginPageProvider implements ISCUILoginPageProvider {

	/* (non-Javadoc)
	 * Initialize the login page provider
	 * 
	 */
	public void init() {
	}

	/* (non-Javadoc)
	 * Get login page.
	 * 
	 */
	public String getLoginPage(SCUIContext uiContext) {
		String uri = uiContext.getRequest().getRequestURI();
		if(uri.contains("isf")){
			String loginPage = uiContext.getServletContext().getInitParameter("isf-login-page");
			// Returned as is, even when unset, with no fallback to scui-login-page.
			return loginPage; 
		}
		return uiContext.getServletContext().getInitParameter("scui-login-page");
	}

	public void sessionDestroyed(HttpSessionEvent sessionEvent) {
	}

}
