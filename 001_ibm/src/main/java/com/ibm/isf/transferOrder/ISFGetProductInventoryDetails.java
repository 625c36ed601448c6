/*
 * Adjusts a REST mashup that returns product inventory. Each hook runs the superclass step first,
 * so the added work acts on the element the base class has already processed. On the way in, the
 * request is passed to ISFSIMUtils.setEndPointConfig. On the way out, item details are fetched for
 * each product and imported into that product's entry.
 */
package com.ibm.isf.transferOrder;

import com.ibm.isf.common.mashups.ISFRestBaseMashup;
import com.ibm.isf.mashups.utils.ISFItemUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

public class ISFGetProductInventoryDetails extends ISFRestBaseMashup {
	private static YFCLogCategory logger = YFCLogCategory.instance(ISFGetProductInventoryDetails.class.getName());	
	
	@Override
	public Element massageInput(Element inputEl,SCUIMashupMetaData mashupMetaData,SCUIContext uiContext){
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		ISFSIMUtils.setEndPointConfig(inputEl);		
		if (logger.isVerboseEnabled())
			logger.verbose("=======Inside ISFGetProductInventoryDetails::massageInput=="+SCXmlUtil.getString(inputEl));
		return inputEl;
	}
	
	@Override
	public Element massageOutput(Element outEl,SCUIMashupMetaData mashupMetaData,SCUIContext uiContext){
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		stampItemAttributesAndDisplaySerials(outEl, uiContext);
		if (logger.isVerboseEnabled())
			logger.verbose("=======After stamping item & serial Attributes output========"+SCXmlUtil.getString(outEl));
		return outEl;
	}
	
	/**
	 * Only direct productInventory children of the output are read. Each one gets its own item
	 * lookup, keyed by its productId and unitOfMeasure attributes, and the result is imported as a
	 * child of that same entry. A void output or an empty list leaves the output unchanged.
	 */
	private void stampItemAttributesAndDisplaySerials(Element outEl,SCUIContext uiContext) {
		if(!SCUIUtils.isVoid(outEl)){
			ArrayList<Element> prodInvList = SCXmlUtil.getChildren(outEl, "productInventory");
			if(!SCUIUtils.isVoid(prodInvList) && prodInvList.size() >0 ){
				Iterator<Element> productInvListItr = prodInvList.iterator();
				while(productInvListItr.hasNext()){
					Element eProduct = productInvListItr.next();
					Element itemDetails = ISFItemUtils.getItemDetails(eProduct.getAttribute("productId"), eProduct.getAttribute("unitOfMeasure"), uiContext);
					SCXmlUtil.importElement(eProduct, itemDetails);
				}
			}
		}
	}
}
