/* Stand-in for the outside web framework's description of one mashup of a batch call. */
package com.sterlingcommerce.ui.web.platform.handlers;

import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

public class SCUIXAPIMashupLeafMetaData {

	private final String mashupId;

	private final SCUIMashupMetaData mashupMetaData;

	public SCUIXAPIMashupLeafMetaData(String mashupId, SCUIMashupMetaData mashupMetaData) {
		this.mashupId = mashupId;
		this.mashupMetaData = mashupMetaData;
	}

	public String getMashupId() {
		return mashupId;
	}

	public SCUIMashupMetaData getMashupMetaData() {
		return mashupMetaData;
	}
}
