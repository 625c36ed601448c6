/* Stand-in for the outside web framework's one mashup of a batch call: its input, and the
 * output the batch call fills in. */
package com.sterlingcommerce.ui.web.platform.handlers;

import org.w3c.dom.Element;

public class SCUIXAPIMashupLeaf {

	private SCUIXAPIMashupLeafMetaData leafMetaData;

	private Element inputElement;

	private Element outputElement;

	private String mashupRefId;

	public void setLeafMetaData(SCUIXAPIMashupLeafMetaData leafMetaData) {
		this.leafMetaData = leafMetaData;
	}

	public void setInputElement(Element inputElement) {
		this.inputElement = inputElement;
	}

	public Element getInputElement() {
		return inputElement;
	}

	public void setOutputElement(Element outputElement) {
		this.outputElement = outputElement;
	}

	public Element getOutputElement() {
		return outputElement;
	}

	public void setMashupRefId(String mashupRefId) {
		this.mashupRefId = mashupRefId;
	}

	public String getMashupRefId() {
		return mashupRefId;
	}

	public String getMashupId() {
		return leafMetaData.getMashupId();
	}
}
