/* Stand-in for the outside web framework's permission check: answers from the resource ids that
 * the sign-in stand-in kept in the session from the login answer. */
package com.sterlingcommerce.ui.web.framework.helpers;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

import java.util.Collection;

public class SCUIAuthorizationHelper {

	public static final String RESOURCES = "SCUI_RESOURCE_IDS";

	public static boolean hasPermission(SCUIContext uiContext, String resourceId) {
		Object resources = uiContext.getSession().getAttribute(RESOURCES);
		return resources instanceof Collection && ((Collection<?>) resources).contains(resourceId);
	}
}
