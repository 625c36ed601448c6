/*
 * After the base output handling, adjusts variation-item shipment lines and then stamps extra
 * attributes on the lines through ShipmentUtils, changing the output in place.
 */
package com.ibm.isf.customerPickup;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.shipment.ShipmentUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class ISFGetShipmentLineList extends ISFBaseMashup {
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageOutput(outEl, mashupMetaData, uiContext);

		ShipmentUtils.handleShipmentLineForVariationItem(outEl, uiContext);
		
		ShipmentUtils.stampAdditionalAttributesOnLines(outEl, uiContext);
		
		return outEl;
	}
	
}
