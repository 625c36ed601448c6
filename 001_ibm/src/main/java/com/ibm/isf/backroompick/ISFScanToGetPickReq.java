/*
 * Turns a barcode translation result into a SIM pick request lookup and appends the first
 * PickRequest returned to the mashup output. Only massageOutput is overridden, so no state is kept
 * in the UI context between calls. The chosen source (NONE, SHIPMENT or ORDER) and the raw
 * BarCodeData are written onto the pick request as translationSrc and translatedVal. An
 * unrecognised translation and an empty SIM result are each reported through
 * ISFMashupUtils.throwError.
 */
package com.ibm.isf.backroompick;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Uses the barcode translation to find the matching pick request in SIM.
 * A translated shipment is looked up by shipment number, a translated order
 * or an untranslated barcode is looked up as an order number.
 */
public class ISFScanToGetPickReq extends ISFBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory.instance(ISFScanToGetPickReq.class.getName());

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		super.massageOutput(outEl, mashupMetaData, uiContext);
	        if(SCUtil.isVoid(outEl)) {
                     return outEl;
                }
                if(logger.isVerboseEnabled()) {
                    logger.verbose("Inside ISFScanToGetPickReq massageOutput outEl is:-" + SCXmlUtil.getString(outEl));
                }

	        // Every successful branch below overwrites this value. The value read here is kept
	        // only on the unrecognised-translation path.
	        String barCodeTranslationSrc = SCXmlUtil.getAttribute(SCXmlUtil.getChildElement(outEl, "Translations"), "BarCodeTranslationSource");
	        // The raw scanned value. It is the order number in the untranslated path and is returned as
	        // translatedVal.
	        String barCodeTranslatedValue = outEl.getAttribute("BarCodeData");
		String urlQueryParam = null;

                // Only the first Translation is examined, and shipment context takes precedence
                // over order context when both are present. For example, a Translation whose
                // ShipmentContextualInfo has ShipmentNo S100 gives shipmentNo=S100.
                NodeList translationList = outEl.getElementsByTagName("Translation");
                if (SCUIUtils.isVoid(translationList) || translationList.getLength() == 0) {
                  // With no translation the raw barcode is used directly, so BarCodeData 12345
                  // gives orderNo=12345.
                  barCodeTranslationSrc = "NONE";
                  urlQueryParam = "orderNo=" + barCodeTranslatedValue;
                } else {
                  // check if translated entity is shipment
                  Element eShipmentTranslationInfo = SCXmlUtil.getChildElement((Element)translationList.item(0), "ShipmentContextualInfo");
                  if (!SCUIUtils.isVoid(eShipmentTranslationInfo)) {
                    barCodeTranslationSrc = "SHIPMENT";
                    urlQueryParam = "shipmentNo=" + eShipmentTranslationInfo.getAttribute("ShipmentNo");
                  } else {
                    Element orderCtxInfo = SCXmlUtil.getChildElement((Element)translationList.item(0), "OrderContextualInfo");
                    if (!SCUIUtils.isVoid(orderCtxInfo)) {
                      barCodeTranslationSrc = "ORDER";
                      urlQueryParam = "orderNo=" + orderCtxInfo.getAttribute("OrderNo");
                    } else {
                        ISFMashupUtils.throwError("ApiError_InvalidTranslations", "Invalid barcode scanned.");
                    }
                  }
                }

                logger.verbose("urlQueryParam: " + urlQueryParam);
                logger.verbose("barCodeTranslationSrc: " + barCodeTranslationSrc);

                // get pick request from sim
                if (!SCUIUtils.isVoid(urlQueryParam) && !SCUIUtils.isVoid(barCodeTranslationSrc)) {
                  Element pickReqList = ISFSIMUtils.getPickRequestFromSim(uiContext, urlQueryParam);
                  logger.verbose("pickreq returned" + SCXmlUtil.getString(pickReqList));
                  if(!SCUIUtils.isVoid(pickReqList)) {
                    // Only the first PickRequest element is used when SIM returns several.
                    Element pickReq = (Element) pickReqList.getElementsByTagName("PickRequest").item(0);
                    if(!SCUtil.isVoid(pickReq)) {
                      // These attributes record which lookup produced the match and what was
                      // scanned.
                      SCXmlUtil.setAttribute(pickReq, "translationSrc", barCodeTranslationSrc);
                      SCXmlUtil.setAttribute(pickReq, "translatedVal", barCodeTranslatedValue);
                      SCXmlUtil.importElement(outEl, pickReq);
                    } else {
                      ISFMashupUtils.throwError("ApiError_MatchingPickReqNotFound", "Matching pick request not found.");
                    }
                  } else {
                    ISFMashupUtils.throwError("ApiError_MatchingPickReqNotFound", "Matching pick request not found.");
                  }
                } else {
                  ISFMashupUtils.throwError("ApiError_InvalidTranslations", "Invalid barcode scanned.");
                }
                logger.verbose("Mashup output is: " + SCXmlUtil.getString(outEl));
		return outEl;
	}

    }
