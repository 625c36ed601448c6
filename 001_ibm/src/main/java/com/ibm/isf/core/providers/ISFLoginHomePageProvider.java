/*
 * Chooses the page shown after login: request URIs containing "isf" get the
 * isf-loginhomepage-default context parameter when it is set, and everything else gets
 * scui-loginhomepage-default.
 */
package com.ibm.isf.core.providers;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIHomePageProvider;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

public class ISFLoginHomePageProvider  implements ISCUIHomePageProvider {

	public String getHomePagePath(SCUIContext uiContext) {
		String uri = uiContext.getRequest().getRequestURI();
		if(uri.contains("isf")){
			String homePage = uiContext.getServletContext().getInitParameter("isf-loginhomepage-default");
			// A void isf value falls through to the shared default page.
			if(!SCUIUtils.isVoid(homePage))
				return homePage;
		}
		return  uiContext.getServletContext().getInitParameter("scui-loginhomepage-default");
	}

}
