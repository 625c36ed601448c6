/* Stand-in for the outside web framework's home-page provider interface. */
package com.sterlingcommerce.ui.web.framework.extensions;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

public interface ISCUIHomePageProvider {

	String getHomePagePath(SCUIContext uiContext);
}
