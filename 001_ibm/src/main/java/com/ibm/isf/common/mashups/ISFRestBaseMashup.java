package com.ibm.isf.common.mashups;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

/**
 * The ISFRestBaseMashup class extends the SCUIRestAPIManager class and acts
 * as a Base Class for REST mashups. It passes the API input and output
 * data elements through unchanged.
 *
 */
public class ISFRestBaseMashup extends SCUIRestAPIManager {

	/**
	 * Returns the API input data element unchanged
	 */
	public Element  massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return inputEl;
	}

	/**
	 * Returns the API output data element unchanged
	 */
	public Element  massageOutput(Element outputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return outputEl;
	}
}
