/*
 * Enriches the order line list returned by the base mashup, changing the elements in place. For
 * each OrderLine child, an ItemDetails element gets an ImageURL attribute built from its
 * PrimaryInformation. Model items also get variation attributes stamped through ISFItemUtils.
 */
package com.ibm.isf.transferOrder;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFItemUtils;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

public class ISFGetTransferOrderLineList extends ISFBaseMashup {
	private static YFCLogCategory logger = YFCLogCategory.instance(ISFGetTransferOrderLineList.class.getName());
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
        
		if (logger.isVerboseEnabled())
			logger.verbose("ISGGetTransferOrderLineList:: Initial eOutput: " + SCXmlUtil.getString(eOutput));
		
		// The lines are read from outEl, the element passed in, while eOutput from the base class
		// is what gets returned.
		ArrayList<Element> orderLineList  = SCXmlUtil.getChildren(outEl, "OrderLine");
		
		if(!SCUIUtils.isVoid(orderLineList) && orderLineList.size() > 0){
			Iterator<Element> orderLineListItr = orderLineList.iterator();

			while(orderLineListItr.hasNext()){
				Element eOrderLine = (Element) orderLineListItr.next();
				Element eItemDetails = SCXmlUtil.getChildElement(eOrderLine, "ItemDetails");
				
					// Only the image URL step is guarded here; the model-item check below runs for
					// every line, whether or not ItemDetails was found.
					if(!SCUIUtils.isVoid(eItemDetails)){
						eItemDetails.setAttribute("ImageURL", 
												  ISFMashupUtils.getItemImageUrl(SCXmlUtil.getChildElement(
														  										eItemDetails, 
														  										"PrimaryInformation")));										
					}
					
					if(ISFItemUtils.isModelItem(eItemDetails))
						eItemDetails = ISFItemUtils.stampVariationAttributesOnItem(uiContext, eItemDetails);
			}
		}

		if (logger.isVerboseEnabled())
			logger.verbose("ISGGetTransferOrderLineList:: Final eOutput: " + SCXmlUtil.getString(eOutput));		
		
		return eOutput;
	}

}
