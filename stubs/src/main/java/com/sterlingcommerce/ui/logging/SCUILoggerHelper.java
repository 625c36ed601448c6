/* Stand-in for the outside web framework's logger lookup: only the members this project calls, over slf4j. */
package com.sterlingcommerce.ui.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SCUILoggerHelper {

	private SCUILoggerHelper() {
	}

	public static Logger getLogger(String name) {
		return LoggerFactory.getLogger(name);
	}
}
