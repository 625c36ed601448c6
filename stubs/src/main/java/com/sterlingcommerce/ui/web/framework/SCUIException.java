/* Stand-in for the outside web framework's exception: only the members this project calls. */
package com.sterlingcommerce.ui.web.framework;

import java.util.LinkedHashMap;
import java.util.Map;

public class SCUIException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public SCUIException(String message) {
		super(message);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getExceptionString() {
		return getMessage() + (attributes.isEmpty() ? "" : " " + attributes);
	}
}
