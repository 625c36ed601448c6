/*
 * Enriches a barcode translation result with item details. When the response holds exactly one
 * Translation, item details for its ItemContextualInfo ItemID and InventoryUOM are imported under
 * that element. More than one sets ErrorCode ApiError_multipleBarcodeTranslation on the response,
 * and none leaves it unchanged. The element returned is the one from the base class, while the
 * edits are made on the response element passed in.
 */
package com.ibm.isf.count;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFItemUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetItemDetails extends ISFBaseMashup {

	@Override
	@SuppressWarnings({ "unused" })
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element outputEle = super.massageOutput(outEl, mashupMetaData, uiContext);
		NodeList translationList = outEl.getElementsByTagName("Translation");
		
		System.out.println("***** Barcode translated data *****" + SCXmlUtil.getString(outputEle));
		if(!SCUIUtils.isVoid(translationList) && translationList.getLength() != 0) {
			if(translationList.getLength() > 1) {
				outEl.setAttribute("ErrorCode", "ApiError_multipleBarcodeTranslation");
			}
			else {
				// ItemContextualInfo must exist under the single Translation, because its
				// attributes are read without a check.
				Element itemInfo =  SCXmlUtil.getChildElement((Element)translationList.item(0), "ItemContextualInfo");
				String itemID = itemInfo.getAttribute("ItemID");
				String uom = itemInfo.getAttribute("InventoryUOM");
				Element itemDetails = ISFItemUtils.getItemDetails(itemID, uom, uiContext);
				System.out.println("***** Item details *****" + SCXmlUtil.getString(itemDetails));
				SCXmlUtil.importElement(itemInfo, itemDetails);
			}
		}
		
		return outputEle;

	}

}
