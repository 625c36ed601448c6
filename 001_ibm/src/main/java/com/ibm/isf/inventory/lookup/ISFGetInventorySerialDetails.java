package com.ibm.isf.inventory.lookup;

import com.ibm.isf.common.mashups.ISFRestBaseMashup;
import com.ibm.isf.mashups.utils.ISFItemUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

/*
 *
 * This is a class implementation for SIM REST call for returning inventory based on serial number
 * 
 * 
 */
public class ISFGetInventorySerialDetails extends ISFRestBaseMashup{

	private static YFCLogCategory logger = YFCLogCategory
			.instance(ISFGetInventorySerialDetails.class.getName());

	/** 
	 * Override of the massageOutput method in ISFRestBaseMashup
	 * Additional field to get the item information in the massaged output
	 * The massaged output data is used to populate the screen
	 * 
	 * 
	 * @param outEl
	 *            Element
	 * @param mashupMetaData
	 *            SCUIMashupMetaData
	 * @param uiContext
	 *            SCUIContext
	 * @return
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);

		if(logger.isVerboseEnabled()){
			logger.verbose("=======original output========"+SCXmlUtil.getString(outEl));
		}

		// Only the first inventorySerial child is enriched. Without one, the output is returned as
		// the base class left it.
		Element invSerial = SCXmlUtil.getChildElement(outEl, "inventorySerial");
		if(!SCUtil.isVoid(invSerial)){
			Element itemDetails = ISFItemUtils.getItemDetails(invSerial.getAttribute("productId"), 
					invSerial.getAttribute("unitOfMeasure"), uiContext);

			// Item details for the serial's productId and unitOfMeasure are nested inside
			// inventorySerial, so the screen binds both from one element.
			SCXmlUtil.importElement(invSerial, itemDetails);
		}
		if(logger.isVerboseEnabled()){
			logger.verbose("=======final output========"+SCXmlUtil.getString(outEl));
		}
		return outEl;
	}
}
