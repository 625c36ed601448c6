/* Stand-in for the outside web framework's data-provider interface. */
package com.sterlingcommerce.ui.web.platform.handlers;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

import org.w3c.dom.Element;

public interface ISCUIAdditionalDataProvider {

	void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput, Element interestingElement);
}
