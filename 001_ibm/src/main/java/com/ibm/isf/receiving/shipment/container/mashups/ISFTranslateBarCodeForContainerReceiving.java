/*
 * Turns a scanned barcode translation into a container search-and-receive request. massageInput
 * moves ShipmentKey and DocumentType from the request into the UI context. massageOutput checks
 * how many translations came back. If the translation's ContainerContextualInfo points to another
 * shipment, it returns an error element carrying extra data and stops there. Otherwise it calls
 * the search-and-receive mashup with either the translated CaseId and container key or the raw
 * BarCodeData, and returns the Receipt or Container it gets back together with the shipment
 * status.
 */
package com.ibm.isf.receiving.shipment.container.mashups;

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

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Mashup to translate a scanned container barcode and receive the container.
 */
public class ISFTranslateBarCodeForContainerReceiving extends ISFBaseMashup {

    /**
     * Logger used only for verbose XML dumps, guarded so the XML is not serialized when verbose
     * logging is off.
     */
    private static YFCLogCategory cat = YFCLogCategory.instance(ISFTranslateBarCodeForContainerReceiving.class.getName());

    @Override
    public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);

        // A void input returns null before any context entry is written.
        if (SCUtil.isVoid(eInput))
            return null;

        ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this, SCXmlUtil.getAttribute(eInput,
                "ShipmentKey"));

        ISFMashupUtils.addAttributeToUIContext(uiContext, "DocumentType", this, SCXmlUtil.getAttribute(eInput,
                "DocumentType"));

        // removing ShipmentKey and documentType from eInput, they are kept as attributes in uicontext.
        eInput.removeAttribute("ShipmentKey");
        // massageOutput reads both values back from the context for the shipment mismatch check
        // and the search request.
        eInput.removeAttribute("DocumentType");

        if (cat.isVerboseEnabled())
            cat.verbose("Mashup input is: " + SCXmlUtil.getString(eInput));

        return eInput;
    }

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

        if (SCUtil.isVoid(eOutput)) {
            return null;
        }

        String containerScm = "";
        String shpContainerKey = "";
        // BarCodeData is the fallback container identifier when there is no translation with a
        // CaseId to use.
        String barCodeData = eOutput.getAttribute("BarCodeData");
        // Translations are read from the raw outEl, while BarCodeData is read from the massaged
        // eOutput.
        NodeList translationList = outEl.getElementsByTagName("Translation");
        // An error is thrown when there is neither a translation nor barcode data, or when there are multiple translations.
        if (SCUIUtils.isVoid(translationList) || translationList.getLength() == 0) {
            if (SCUtil.isVoid(barCodeData)) {
                // Throwing the error if translation is not found.
                ISFMashupUtils.throwError("ApiError_NoContainerBarcodeTranslation", "Package not found.");
            }
        } else {
            if (translationList.getLength() > 1)

                ISFMashupUtils.throwError("ApiError_MultipleContainerBarcodeTranslation", "Scanned barcode returned multiple data translations.");
        }

        // The flag stays false unless the first translation has contextual info with a non-empty
        // CaseId, which selects the raw-barcode search.
        boolean isContainerTranslated = false;
        String shipmentKey = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentKey", this);
        String documentType = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "DocumentType", this);

        // Only the first translation's ContainerContextualInfo child is consulted; without it, the
        // flag stays false and the raw barcode is searched.
        Element eContainerTranslationInfo = SCXmlUtil.getChildElement((Element) translationList.item(0),
                "ContainerContextualInfo");
        if (!SCUtil.isVoid(eContainerTranslationInfo)) {
            String translatedShipmentKey = eContainerTranslationInfo.getAttribute("ShipmentKey");
            containerScm = eContainerTranslationInfo.getAttribute("CaseId");
            shpContainerKey = eContainerTranslationInfo.getAttribute("ShipmentContainerKey");

            // Return an error if container is found but the translated shipment is different than current shipment.
            if (!SCUtil.isVoid(translatedShipmentKey) && !translatedShipmentKey.equals(shipmentKey)) {

                Map<String, String> additionalData = new HashMap<String, String>();
                additionalData.put("translatedShipmentKey", translatedShipmentKey);
                additionalData.put("CaseId", containerScm);
                additionalData.put("ShipmentContainerKey", shpContainerKey);
                // The shipment number is looked up only when a current shipment key exists, and
                // the lookup uses the translated key, so the number shown is that of the other
                // shipment.
                if (shipmentKey != null) {
                    Element shipmentDetailsOutPut = ISFReceivingUtils.getShipmentDetailsByShipmentKey(translatedShipmentKey, uiContext);
                    if (!SCUtil.isVoid(shipmentDetailsOutPut)) {

                        String shipmentNo = shipmentDetailsOutPut.getAttribute("ShipmentNo");
                        additionalData.put("ShipmentNo", shipmentNo);
                    }
                }

                // The error is returned as the output element, so the caller receives the
                // additional data map alongside the error code and no search is done.
                Element errorOutput = ISFMashupUtils.getErrorOutputWithAdditionalData("ApiError_ContainerBelongsToDifferentShipment",
                        "Scanned container does not belong to this shipment.", additionalData);
                return errorOutput;

            } else if (SCUtil.isVoid(containerScm)) {

                // A translation without a CaseId falls back to searching by the raw BarCodeData.
                isContainerTranslated = false;
            } else {
                isContainerTranslated = true;
            }
        }

        Element getShpContListInput = SCXmlUtil.createDocument("Container").getDocumentElement();
        getShpContListInput.setAttribute("ShipmentKey", shipmentKey);
        getShpContListInput.setAttribute("DocumentType", documentType);

        // Untranslated scans search with ContainerScm set to BarCodeData; translated scans send
        // the CaseId plus the exact ShipmentContainerKey.
        if (!isContainerTranslated) {
            getShpContListInput.setAttribute("ContainerScm", barCodeData);
        } else {
            getShpContListInput.setAttribute("ContainerScm", containerScm);
            getShpContListInput.setAttribute("ShipmentContainerKey", shpContainerKey);
        }

        Element getShpContListOutput = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.searchAndReceiveShipmentByContainer",
                getShpContListInput, uiContext);

        // The search result can carry a Receipt child, a Container child, or neither.
        Element receiveOrderOutputFromSearch = SCXmlUtil.getChildElement(getShpContListOutput, "Receipt");
        Element containerIfNotReceived = SCXmlUtil.getChildElement(getShpContListOutput, "Container");

        // importing the receipt if one is returned, otherwise the container.
        if (!SCUtil.isVoid(receiveOrderOutputFromSearch)) {
            SCXmlUtil.importElement(eOutput, receiveOrderOutputFromSearch);
        } else if (!SCUtil.isVoid(containerIfNotReceived)) {
            SCXmlUtil.importElement(eOutput, containerIfNotReceived);
        }

        // putting the status of shipment in the eOutput.
        eOutput.setAttribute("ShipmentStatus", getShpContListOutput.getAttribute("ShipmentStatus"));
        if (cat.isVerboseEnabled()) {
            cat.verbose("eOutput is:-" + SCXmlUtil.getString(eOutput));
        }

        return eOutput;
    }
}
