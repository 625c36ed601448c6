/*
 * Post-processes an item-details response. After the base class massages the output, it stamps an
 * ImageURL, derived from PrimaryInformation, on the Item child, and stamps variation attributes
 * when the item is a model item.
 */
package com.ibm.isf.inventory.adjustInventory;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFItemUtils;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

public class ISFGetItemListForDescription extends ISFBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory
			.instance(ISFItemUtils.class.getName());

	/**
	 * ISFGetItemListForDescription
	 * 
	 * This is a mashup method for returning item details
	 * 
	 * @param outEl -
	 *            Element
	 * @param mashupMetaData -
	 *            SCUIMashupMetaData
	 * @param uiContext -
	 *            SCUIContext
	 * @return
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);

		// The response must contain an Item child, or the next line fails on a null element.
		Element itemDetails = SCXmlUtil.getChildElement(outEl, "Item");
		itemDetails.setAttribute("ImageURL",
						ISFMashupUtils.getItemImageUrl(SCXmlUtil.getChildElement(itemDetails, "PrimaryInformation")));

		// Variation attributes are added only for model items; other items get just the image URL.
		if (ISFItemUtils.isModelItem(itemDetails))
			itemDetails = ISFItemUtils.stampVariationAttributesOnItem(uiContext, itemDetails);

		return outEl;
	}
}
