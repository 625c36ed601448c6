/* Stand-in for the outside web framework's paging helpers. A MashupRef's paging data is read
 * from its attributes pageNumber (default 1) and pageSize. */
package com.sterlingcommerce.ui.web.platform.utils;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.platform.mashup.SCUIPaginatedXAPIMashup;

import org.w3c.dom.Element;

public class SCUIPaginationUtils {

	public static boolean isPaginationMashup(SCUIContext uiContext, String mashupId) {
		try {
			SCUIMashupMetaData metaData = SCUIMashupHelper.getMashupMetaData(mashupId);
			return SCUIPaginatedXAPIMashup.class.isAssignableFrom(Class.forName(metaData.getMashupClass(), false,
					Thread.currentThread().getContextClassLoader()));
		} catch (RuntimeException | ClassNotFoundException e) {
			return false;
		}
	}

	public static void setCufMode() {
	}

	public static Element constructPaginationAPIInput(Element mashupRef, Element input, SCUIContext uiContext) {
		SCUIMashupMetaData metaData = SCUIMashupHelper.getMashupMetaData(mashupRef.getAttribute("mashupId"));
		String pageNumber = mashupRef.getAttribute("pageNumber");
		return SCUIPaginatedXAPIMashup.createPageInput(pageNumber.isEmpty() ? "1" : pageNumber,
				mashupRef.getAttribute("pageSize"), metaData.getApiName(), input);
	}
}
