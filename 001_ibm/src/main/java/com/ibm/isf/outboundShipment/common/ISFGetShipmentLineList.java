/*
 * Adjusts shipment-line list output in place by passing it through two shared shipment helpers,
 * first for variation items and then for extra line attributes.
 */
package com.ibm.isf.outboundShipment.common;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class ISFGetShipmentLineList extends ISFBaseMashup {

	public ISFGetShipmentLineList() {
		super();
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		// The base result is discarded. Both helpers work directly on outEl, and outEl is what is
		// returned.
		super.massageOutput(outEl, mashupMetaData, uiContext);

		ISFShipmentUtils.handleShipmentLineForVariationItem(outEl, uiContext);
		ISFShipmentUtils.stampAdditionalAttributesOnLines(outEl, uiContext);

		return outEl;
	}

}
