/* Stand-in for the outside web framework's mashup definition: one <mashup> element of a mashup
 * file, with its id, class, resource id and page size type. */
package com.sterlingcommerce.ui.web.framework.mashup;

import org.w3c.dom.Element;

public class SCUIMashupMetaData {

	private final Element mashupElement;

	public SCUIMashupMetaData(Element mashupElement) {
		this.mashupElement = mashupElement;
	}

	public Element getMashupElement() {
		return mashupElement;
	}

	public String getMashupId() {
		return mashupElement.getAttribute("id");
	}

	public String getMashupClass() {
		return mashupElement.getAttribute("class");
	}

	public String getResourceId() {
		return mashupElement.getAttribute("resourceId");
	}

	public String getPageSizeType() {
		return mashupElement.getAttribute("pageSizeType");
	}

	/** The Name of the mashup's first API element. */
	public String getApiName() {
		Element api = (Element) mashupElement.getElementsByTagName("API").item(0);
		return api == null ? "" : api.getAttribute("Name");
	}
}
