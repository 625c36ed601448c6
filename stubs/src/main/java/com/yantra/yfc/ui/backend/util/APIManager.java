/* Stand-in for the outside framework's API manager: only the members this project calls; properties come from the system properties. */
package com.yantra.yfc.ui.backend.util;

import com.yantra.yfc.dom.YFCElement;

public class APIManager {

	private static final APIManager INSTANCE = new APIManager();

	private APIManager() {
	}

	public static APIManager getInstance() {
		return INSTANCE;
	}

	/** The system property of that name, or null. */
	public String getProperty(String name) {
		return name == null ? null : System.getProperty(name);
	}

	/** An API failure carrying its error document (usually an Errors root). */
	public static class XMLExceptionWrapper extends RuntimeException {

		private static final long serialVersionUID = 1L;

		private final transient YFCElement xml;

		public XMLExceptionWrapper(YFCElement xml) {
			super(xml == null ? null : xml.toString());
			this.xml = xml;
		}

		/** The error element; its toString is the XML text. */
		public YFCElement getXML() {
			return xml;
		}
	}
}
