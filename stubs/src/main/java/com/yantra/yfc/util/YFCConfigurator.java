/* Stand-in for the outside framework's configuration: only the members this project calls; properties come from the system properties. */
package com.yantra.yfc.util;

public class YFCConfigurator {

	private static final YFCConfigurator INSTANCE = new YFCConfigurator();

	private YFCConfigurator() {
	}

	public static YFCConfigurator getInstance() {
		return INSTANCE;
	}

	/** The system property of that name, or null. */
	public String getProperty(String name) {
		return name == null ? null : System.getProperty(name);
	}
}
