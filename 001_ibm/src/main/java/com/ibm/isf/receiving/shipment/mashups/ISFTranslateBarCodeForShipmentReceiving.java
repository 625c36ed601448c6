/*
 * Post-processes the barcode-translation mashup output for shipment receiving. It looks at the
 * first Translation returned and decides whether the scan identified a shipment, a package, a
 * product or an order. For the first three it builds a Shipment query for a follow-up mashup; for
 * an order it uses the order lookup's Shipments directly. For the first receivable shipment it
 * then adds short-discrepancy and unreceived-container counts and a case-content flag taken from
 * the receiving preference. Finally it imports the shipments into the output and tags the output
 * with the translated entity and value.
 */
package com.ibm.isf.receiving.shipment.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.receiving.shipment.utils.ISFReceivingUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFTranslateBarCodeForShipmentReceiving extends ISFBaseMashup {

    private static YFCLogCategory cat = YFCLogCategory.instance(ISFTranslateBarCodeForShipmentReceiving.class.getName());

    @Override
    public org.w3c.dom.Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

        // A void result from the base class ends processing here, before any mashup is invoked.
        if (SCUtil.isVoid(eOutput)) {
            return null;
        }

        Element eReceivableShipments = null;
        Element eShipment = null;
        double quantityToReceive = 0.0D;

        // Starts as the source reported under Translations and is used only for the
        // multiple-translations check; the branch that matches then replaces it with SHIPMENT,
        // PACKAGE, PRODUCT or ORDER.
        String barCodeTranslationSrc = SCXmlUtil.getAttribute(SCXmlUtil.getChildElement(eOutput, "Translations"),
                "BarCodeTranslationSource");

        // Stays empty for shipment and order scans; the package branch sets it to the raw
        // BarCodeData and the product branch to the ItemID.
        String barCodeTranslatedValue = "";

        //if out element doesnt have any translation for shipment throw exception
        NodeList translationList = outEl.getElementsByTagName("Translation");

        if (!SCUIUtils.isVoid(translationList) && translationList.getLength() != 0) {

            // More than one translation is rejected only when the source is ItemID; for any other
            // source the first Translation is used and the rest are ignored.
            if (translationList.getLength() > 1 && "ItemID".equals(barCodeTranslationSrc)) {

                ISFMashupUtils.throwError("YCD00064", "Scanned barcode returned multiple data translations.");
            } else {

                // The contextual-info children are tried in a fixed order (shipment, container,
                // item, order), so a Translation carrying several of them is handled by the first
                // one found.
                Element eShipmentTranslationInfo = SCXmlUtil.getChildElement((Element) translationList.item(0),
                        "ShipmentContextualInfo");

                if (!SCUIUtils.isVoid(eShipmentTranslationInfo)) {
                    eShipment = SCXmlUtil.createDocument("Shipment").getDocumentElement();
                    barCodeTranslationSrc = "SHIPMENT";

                    // A ShipmentKey is preferred and ShipmentNo is used only when the key is
                    // empty, so the query never carries both.
                    if (!SCUIUtils.isVoid(eShipmentTranslationInfo.getAttribute("ShipmentKey"))) {
                        eShipment.setAttribute("ShipmentKey",
                                eShipmentTranslationInfo.getAttribute("ShipmentKey"));
                    } else {
                        eShipment.setAttribute("ShipmentNo",
                                eShipmentTranslationInfo.getAttribute("ShipmentNo"));
                    }
                } else {
                    // package-barcode scan.
                    Element eContainerContextualInfo = SCXmlUtil.getChildElement((Element) translationList.item(0),
                            "ContainerContextualInfo");

                    if (!SCUIUtils.isVoid(eContainerContextualInfo)) {
                        eShipment = SCXmlUtil.createDocument("Shipment").getDocumentElement();
                        barCodeTranslationSrc = "PACKAGE";
                        barCodeTranslatedValue = eOutput.getAttribute("BarCodeData");

                        // With no ShipmentKey the shipment is found through its container: the
                        // scanned BarCodeData becomes ContainerScm and the complex query limits
                        // matches to Case or Pallet containers.
                        if (!SCUIUtils.isVoid(eContainerContextualInfo.getAttribute("ShipmentKey"))) {
                            eShipment.setAttribute("ShipmentKey",
                                    eContainerContextualInfo.getAttribute("ShipmentKey"));
                        } else {
                            Element eContainer = SCXmlUtil.createChild(SCXmlUtil.createChild(eShipment, "Containers"),
                                    "Container");
                            eContainer.setAttribute("ContainerScm",
                                    eOutput.getAttribute("BarCodeData"));
                            SCXmlUtil.importElement(eContainer, getComplexQueryForContainerType());
                        }
                    } else {

                        // product-barcode scan.
                        Element eItemContextualInfo = SCXmlUtil.getChildElement((Element) translationList.item(0),
                                "ItemContextualInfo");

                        if (!SCUIUtils.isVoid(eItemContextualInfo)) {
                            eShipment = SCXmlUtil.createDocument("Shipment").getDocumentElement();
                            barCodeTranslationSrc = "PRODUCT";
                            barCodeTranslatedValue = eItemContextualInfo.getAttribute("ItemID");

                            // Example: an item translation without a Quantity attribute reads as
                            // 0.0, is raised to 1.0 below, and is later written as
                            // ProductQuantityToReceive "1.0".
                            quantityToReceive = SCXmlUtil.getDoubleAttribute(eItemContextualInfo, "Quantity", 0.0D);

                            //when Qty not passed in dom, default to 1
                            if (quantityToReceive == 0.0D) {
                                quantityToReceive = 1.0D;
                            }

                            // Only ItemID and UnitOfMeasure, the latter taken from InventoryUOM,
                            // narrow the follow-up shipment search for a product scan.
                            Element eShipmentLine = SCXmlUtil.createChild(
                                    SCXmlUtil.createChild(eShipment, "ShipmentLines"), "ShipmentLine");
                            eShipmentLine.setAttribute("ItemID",
                                    eItemContextualInfo.getAttribute("ItemID"));
                            eShipmentLine.setAttribute("UnitOfMeasure",
                                    eItemContextualInfo.getAttribute("InventoryUOM"));
                        } else {

                            Element eOrderContextualInfo = SCXmlUtil.getChildElement((Element) translationList.item(0),
                                    "OrderContextualInfo");
                            // Unlike the other branches, an order scan builds no Shipment query;
                            // the order lookup mashup is invoked here and its Shipments child is
                            // used directly, leaving eShipment null.
                            if (!SCUIUtils.isVoid(eOrderContextualInfo)) {
                                barCodeTranslationSrc = "ORDER";
                                Element eOrder = SCXmlUtil.createDocument("Order").getDocumentElement();
                                eOrder.setAttribute("OrderNo",
                                        eOrderContextualInfo.getAttribute("OrderNo"));
                                Element eReceivableOrderList = (Element) SCUIMashupHelper.invokeMashup(
                                        "isf.receiving.getReceivingShipmentListByOrderNo", eOrder, uiContext);
                                if (!SCUIUtils.isVoid(eReceivableOrderList)) {
                                    eReceivableShipments = SCXmlUtil.getChildElement(eReceivableOrderList, "Shipments");
                                }
                            } else
                                ISFMashupUtils.throwError("ApiError_noShipmentBarcodeTranslation", "Shipment not found.");
                        }

                    }
                }
            }
        } else {
            ISFMashupUtils.throwError("ApiError_noShipmentBarcodeTranslation", "Shipment not found.");
        }

        Element shipment = null;

        // Only the order path can have filled eReceivableShipments at this point. This block
        // therefore adjusts the first shipment of an order lookup: it copies
        // CaseContentEntryRequired from the receiving preference and strips the buyer and seller
        // organization codes.
        if (!SCUIUtils.isVoid(eReceivableShipments)) {
            shipment = SCXmlUtil.getChildElement(eReceivableShipments, "Shipment");
            if (!SCUIUtils.isVoid(shipment)) {
                Element recPrefOutput = ISFReceivingUtils.getReceivingPrefernce(shipment, uiContext);
                shipment.setAttribute("CaseContentEntryRequired", recPrefOutput.getAttribute("CaseContentEntryRequired"));
                shipment.removeAttribute("BuyerOrganizationCode");
                shipment.removeAttribute("SellerOrganizationCode");
            }
        }

        // For shipment, package and product scans the built query goes to the after-scan list
        // mashup; this is skipped when the order lookup already produced Shipments.
        if (SCUIUtils.isVoid(eReceivableShipments) && !SCUIUtils.isVoid(eShipment)) {
            eReceivableShipments = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.getShipmentListAfterScan",
                    eShipment, uiContext);
        }
        
        Element getShortDiscrepancyDetails = null;

        // Counts are looked up only for the first Shipment child; any further shipments get
        // neither the counts nor the preference flag.
        if (!SCUIUtils.isVoid(eReceivableShipments)) {

            Element firstShipment = SCXmlUtil.getChildElement(eReceivableShipments, "Shipment");

            if (!SCUtil.isVoid(firstShipment)) {

                Element getRecvShortInput = SCXmlUtil.createDocument("ReceivingDiscrepancy").getDocumentElement();
                getRecvShortInput.setAttribute("ShipmentKey", firstShipment.getAttribute("ShipmentKey"));

                getShortDiscrepancyDetails
                        = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.ISFGetShortReceivingDiscrepancyList",
                                getRecvShortInput, uiContext);

                // When the discrepancy mashup returns nothing, the count is written as 0 rather
                // than left absent.
                if (!SCUtil.isVoid(getShortDiscrepancyDetails)) {
                    SCXmlUtil.setAttribute(eOutput, "TotalShortDiscrepancyCount",
                            SCXmlUtil.getAttribute(getShortDiscrepancyDetails, "TotalNumberOfRecords"));
                } else {
                    SCXmlUtil.setAttribute(eOutput, "TotalShortDiscrepancyCount", 0);
                }
               // The preference is applied again here, which also covers a shipment returned by
               // the after-scan list mashup.
               Element recPrefOutput = ISFReceivingUtils.getReceivingPrefernce(firstShipment, uiContext);
                firstShipment.setAttribute("CaseContentEntryRequired", recPrefOutput.getAttribute("CaseContentEntryRequired"));

            }

        }
         Element unreceivedContainersDetails = null;

        // Applies the same first-shipment rule as above, this time to containers on the shipment
        // that are not yet received; a void response also yields 0.
        if (!SCUIUtils.isVoid(eReceivableShipments)) {

            Element firstShipment = SCXmlUtil.getChildElement(eReceivableShipments, "Shipment");

            if (!SCUtil.isVoid(firstShipment)) {

                Element getunrecvContainerInput = SCXmlUtil.createDocument("Container").getDocumentElement();
                getunrecvContainerInput.setAttribute("ShipmentKey", firstShipment.getAttribute("ShipmentKey"));

                unreceivedContainersDetails
                        = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.getUnrecievedContainersCount",
                                getunrecvContainerInput, uiContext);

                if (!SCUtil.isVoid(unreceivedContainersDetails)) {
                    SCXmlUtil.setAttribute(eOutput, "TotalUnreceivedContainersCount",
                            SCXmlUtil.getAttribute(unreceivedContainersDetails, "TotalNumberOfRecords"));
                } else {
                    SCXmlUtil.setAttribute(eOutput, "TotalUnreceivedContainersCount", 0);
                }

            }

        }
        
        // The shipments element, carrying the attributes set above, is placed under the output so
        // the caller receives the counts, the entity and the shipment list together.
        SCXmlUtil.importElement(eOutput, eReceivableShipments);

        eOutput.setAttribute("BarCodeTranslatedEntity", barCodeTranslationSrc);
        eOutput.setAttribute("BarCodeTranslatedValue", barCodeTranslatedValue);

        // Only the product branch assigns PRODUCT, so only product scans report a quantity to
        // receive.
        if ("PRODUCT" == barCodeTranslationSrc) {
            eOutput.setAttribute("ProductQuantityToReceive", String.valueOf(quantityToReceive));
        }

        if (cat.isVerboseEnabled()) {
            cat.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));

        }

        return eOutput;
    }

    /**
     * Builds ComplexQuery/Or with an Exp on ContainerType; the one Exp element is set to Case
     * before the first import and to Pallet before the second.
     */
    private static Element getComplexQueryForContainerType() {
        Element compQueryEle = SCXmlUtil.createDocument("ComplexQuery").getDocumentElement();

        Element orEle = SCXmlUtil.createChild(compQueryEle, "Or");

        Element expEle = SCXmlUtil.createDocument("Exp").getDocumentElement();
        expEle.setAttribute("Name", "ContainerType");

        expEle.setAttribute("Value", "Case");
        SCXmlUtil.importElement(orEle, expEle);

        expEle.setAttribute("Value", "Pallet");
        SCXmlUtil.importElement(orEle, expEle);

        return compQueryEle;
    }

}
