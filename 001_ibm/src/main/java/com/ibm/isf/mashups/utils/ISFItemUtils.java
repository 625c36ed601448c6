/*
 * Builds and enriches Item XML elements for the UI by calling mashups through the given UI
 * context. getItemDetails looks up one item by ID and unit of measure and adds an image URL. When
 * the item's ClassificationCodes carry a Model attribute, it also fetches the complete item list
 * and merges in variation attributes through ISFShipmentUtils. stampVariationAttributesOnItem runs
 * that variation step on an element the caller already holds, and isModelItem applies the Model
 * test alone.
 */
package com.ibm.isf.mashups.utils;

import com.ibm.isf.outboundShipment.common.ISFShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ISFItemUtils {
    
    static private YFCLogCategory logger = YFCLogCategory.instance(ISFItemUtils.class.getName());

    /**
     * Returns the bare Item input element rather than null when itemID is void or the lookup
     * yields no Item child, so callers can get back an element holding only the request
     * attributes.
     */
    public static Element getItemDetails(String itemID, String uom, SCUIContext uiCtx) {
        Document inputDoc = null;
        Element getItemListInput = null;

        inputDoc = SCXmlUtil.createDocument("Item");
        getItemListInput = inputDoc.getDocumentElement();
        if (SCUtil.isVoid(itemID)) {
            return getItemListInput;
        }
        getItemListInput.setAttribute("ItemID", itemID);
        // Only itemID is checked; uom is set even when void.
        getItemListInput.setAttribute("UnitOfMeasure", uom);

        Element getItemListOutput = (Element) SCUIMashupHelper.invokeMashup("isf.common.getItemListForDescription",
                getItemListInput, uiCtx);
        Element itemDetails = SCXmlUtil.getChildElement(getItemListOutput, "Item");
        if (SCUtil.isVoid(itemDetails)) {
            return getItemListInput;
        }
        /* Set Image URL in Item element */
        itemDetails.setAttribute("ImageURL", ISFMashupUtils
                .getItemImageUrl(SCXmlUtil.getChildElement(itemDetails, "PrimaryInformation")));
        /* Fetch model */
        Element classificationCodeElement = SCXmlUtil.getChildElement(itemDetails, "ClassificationCodes");
        // This is the same test as isModelItem, so only model items get variations; other items
        // come back with ImageURL but no variation attributes.
        if (!SCUIUtils.isVoid(classificationCodeElement)
                && !SCUIUtils.isVoid(classificationCodeElement.getAttribute("Model"))) {
            /* Fetch Item Variations */
            if (logger.isVerboseEnabled()) {
                logger.verbose("getItemListInput===" + SCXmlUtil.getString(getItemListInput));
            }
            // The input element built above, holding ItemID and UnitOfMeasure, is reused as the
            // request for this second mashup.
            Element completeItemListElement = (Element) SCUIMashupHelper.invokeMashup("isf.common.getCompleteItemList",
                    getItemListInput, uiCtx);
            if (!SCUIUtils.isVoid(completeItemListElement)) {
                Element itemAttrList = ISFShipmentUtils.updateShipmentLineVariationAttributes(completeItemListElement);
                if (!SCUIUtils.isVoid(itemAttrList)) {
                    // The attribute list is merged into itemDetails before getVariationForItem
                    // runs, so that call sees the merged attributes.
                    SCXmlUtil.importElement(itemDetails, itemAttrList);
                }
                ISFShipmentUtils.getVariationForItem(itemDetails, uiCtx);
            }
        }

        if (logger.isVerboseEnabled()) {
            logger.verbose("itemDetails with Variation== " + SCXmlUtil.getString(itemDetails));
        }
        return itemDetails;
    }
    
    /**
     * Changes eItemDetails in place and returns that same element. If the element is void or has
     * no ItemID, it is returned unchanged and no mashup is called. Unlike getItemDetails, it does
     * no Model check, so callers can use isModelItem first.
     */
    public static Element stampVariationAttributesOnItem(SCUIContext uiContext, Element eItemDetails) {
        
        if (logger.isVerboseEnabled()) {
            logger.verbose("stampVariationAttributesOnItem:: Input: " + SCXmlUtil.getString(eItemDetails));
        }

        Document inputDoc = null;
        Element getItemListInput = null;
        if (!SCUIUtils.isVoid(eItemDetails) && !SCUIUtils.isVoid(SCXmlUtil.getAttribute(eItemDetails, "ItemID"))) {
            inputDoc = SCXmlUtil.createDocument("Item");
            getItemListInput = inputDoc.getDocumentElement();
            getItemListInput.setAttribute("ItemID", SCXmlUtil.getAttribute(eItemDetails, "ItemID"));
            getItemListInput.setAttribute("UnitOfMeasure", SCXmlUtil.getAttribute(eItemDetails, "UnitOfMeasure"));
            Element completeItemListElement = (Element) SCUIMashupHelper.invokeMashup("isf.common.getCompleteItemList",
                    getItemListInput, uiContext);
            if (!SCUIUtils.isVoid(completeItemListElement)) {
                Element itemAttrList = ISFShipmentUtils.updateShipmentLineVariationAttributes(completeItemListElement);
                if (!SCUIUtils.isVoid(itemAttrList)) {
                    SCXmlUtil.importElement(eItemDetails, itemAttrList);
                }
                ISFShipmentUtils.getVariationForItem(eItemDetails, uiContext);
            }
            
        }

        if (logger.isVerboseEnabled()) {
            logger.verbose("stampVariationAttributesOnItem:: Output with Variation== " + SCXmlUtil.getString(eItemDetails));
        }
        return eItemDetails;
    }
    
    /**
     * Returns true only when a ClassificationCodes child exists with a non-void Model attribute. A
     * void element gives false.
     */
    public static boolean isModelItem(Element eItemDetails){
        
        boolean isModelItem = false;
        if (!SCUIUtils.isVoid(eItemDetails)) {
            Element classificationCodeElement = SCXmlUtil.getChildElement(eItemDetails, "ClassificationCodes");
            if (!SCUIUtils.isVoid(classificationCodeElement)
                    && !SCUIUtils.isVoid(classificationCodeElement.getAttribute("Model"))) {
                isModelItem = true;    
            }
        }
        return isModelItem;
    }

}
