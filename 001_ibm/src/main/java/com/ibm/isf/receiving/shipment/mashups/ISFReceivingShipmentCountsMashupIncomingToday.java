/*
 * Counts shipments expected today by fixing the state to INCOMING_TODAY. After the base
 * processing, the helper bounds the expected delivery date between the day's start and end times.
 * The same constant is stamped onto the response.
 */
package com.ibm.isf.receiving.shipment.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class ISFReceivingShipmentCountsMashupIncomingToday extends ISFBaseMashup  {

	private String expectedState = "INCOMING_TODAY";

	@Override
	public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		// A void input returns null before any filter is added.
		if (SCUtil.isVoid(eInput)) {
			return null;
		}
		
		eInput = ISFReceivingShipmentCountsMashupHelper.massageInput(eInput, mashupMetaData, uiContext, expectedState);

		return eInput;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		eOutput = ISFReceivingShipmentCountsMashupHelper.massageOutput(eOutput, mashupMetaData, uiContext, expectedState);
		return eOutput;
	}


	
}
