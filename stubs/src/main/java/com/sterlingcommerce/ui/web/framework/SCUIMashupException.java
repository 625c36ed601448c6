/* Stand-in for the outside web framework's mashup exception: only the members this project calls. */
package com.sterlingcommerce.ui.web.framework;

import com.sterlingcommerce.baseutil.SCXmlUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCUIMashupException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public SCUIMashupException(String message) {
		super(message);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	/** The error as {@code <Errors><Error ErrorDescription="message" ...attributes/></Errors>}. */
	public Document getExceptionAsXML() {
		Document doc = SCXmlUtil.createDocument("Errors");
		Element error = SCXmlUtil.createChild(doc.getDocumentElement(), "Error");
		error.setAttribute("ErrorDescription", getMessage());
		for (Map.Entry<String, String> attr : attributes.entrySet()) {
			error.setAttribute(attr.getKey(), attr.getValue());
		}
		return doc;
	}
}
