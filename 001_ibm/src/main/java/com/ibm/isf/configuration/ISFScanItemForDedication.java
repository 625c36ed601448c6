/*
 * Post-processes a barcode translation for item dedication after the parent output hook. A single
 * Translation gets full item details imported into its ItemContextualInfo. Several translations
 * set an error code instead, and none leaves the output unchanged.
 */
package com.ibm.isf.configuration;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFItemUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFScanItemForDedication extends ISFBaseMashup {
         
        private static YFCLogCategory logger =YFCLogCategory.instance(ISFScanItemForDedication.class.getName());   
        
         @Override
         public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {            
                         
                    Element outputEle = super.massageOutput(outEl,  mashupMetaData, uiContext);
                    
                    NodeList translationList = outEl.getElementsByTagName("Translation");
                    
                    if(logger.isVerboseEnabled())
                          logger.verbose("***** Barcode translated data *****"+ SCXmlUtil.getString(outputEle));
                    
                    // With no Translation elements both branches are skipped, and the output goes
                    // back without item details or an error code.
                    if(!SCUIUtils.isVoid(translationList) && (translationList.getLength() !=0)){
                    // Two or more translations pick no item; the error code is set on outEl and no
                    // item lookup is made.
                    if (translationList.getLength() > 1) {
                          outEl.setAttribute("ErrorCode", "ApiError_multipleBarcodeTranslation");                          
                    }
                    
                    else {                          
                    	// With exactly one translation, its ItemContextualInfo child must be
                    	// present, since its ItemID and InventoryUOM attributes are read next.
                    	Element itemInfo = SCXmlUtil.getChildElement((Element)translationList.item(0), "ItemContextualInfo");
                          String itemID = itemInfo.getAttribute("ItemID");
                          String uom = itemInfo.getAttribute("InventoryUOM");
                          Element itemDetails = ISFItemUtils.getItemDetails(itemID, uom, uiContext);
                          
                         if(logger.isVerboseEnabled())
                           logger.verbose("***** Item details *****" + SCXmlUtil.getString(itemDetails));
                          
                          // The looked-up details become a child of ItemContextualInfo, next to
                          // the IDs they were fetched by.
                          SCXmlUtil.importElement(itemInfo, itemDetails);
                    }
                    }
                    
                    return outputEle;
                    
         }
}
