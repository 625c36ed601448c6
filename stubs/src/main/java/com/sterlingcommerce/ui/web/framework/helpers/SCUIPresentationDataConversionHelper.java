/* Stand-in for the outside web framework's registry of attribute converters: keeps each
 * registered attribute with its converter and priority. */
package com.sterlingcommerce.ui.web.framework.helpers;

import com.sterlingcommerce.ui.web.framework.presentation.data.SCUIDBLocalizedDataConvertor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

public class SCUIPresentationDataConversionHelper {

	static final Map<String, Integer> PRIORITIES = new ConcurrentHashMap<String, Integer>();

	public static void registerConvertor(String attribute, SCUIDBLocalizedDataConvertor convertor, int priority, ServletContext servletContext) {
		PRIORITIES.put(attribute, priority);
	}
}
