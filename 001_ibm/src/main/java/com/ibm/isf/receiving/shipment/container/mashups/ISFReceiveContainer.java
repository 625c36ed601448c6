/*
 * Prepares a container-receiving mashup call and adds detail to its result. massageInput runs
 * first: it stores ShipmentKey and ShipmentContainerKey in the UI context under this mashup and
 * strips the container key from the request. It also fills in a missing DocumentType from a
 * shipment-details mashup and a missing DispositionCode from the default for that document type.
 * massageOutput reads both keys back, fetches the containers still to receive for the shipment,
 * appends them to the output and stamps the shipment status. The UI context entries are the only
 * state the two methods share, so massageInput must have run for the same context.
 */
package com.ibm.isf.receiving.shipment.container.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.receiving.shipment.utils.ISFReceivingUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

/**
 * Mashup to receive a shipment container.
 */
public class ISFReceiveContainer extends ISFBaseMashup {

    /**
     * Logger used only for verbose XML dumps; each call is guarded by isVerboseEnabled, so the XML
     * is not serialized when verbose logging is off.
     */
    private static YFCLogCategory cat = YFCLogCategory.instance(ISFReceiveContainer.class.getName());


    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        // All later steps edit the element returned by the base class, not inputEl, so whatever
        // the base class changed is kept.
        Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
        if (cat.isVerboseEnabled()) cat.verbose("eInput in massageInput:-" + SCXmlUtil.getString(eInput));
        // ShipmentKey is also kept in a local variable because the shipment-details lookup below
        // needs it.
        String shipmentKey = SCXmlUtil.getAttribute(eInput, "ShipmentKey");
        ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this, shipmentKey);
        ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentContainerKey", this, SCXmlUtil
                .getAttribute(eInput, "ShipmentContainerKey"));
        // The container key now lives only in the UI context; massageOutput reads it from there to
        // build the container query.
        eInput.removeAttribute("ShipmentContainerKey");

        // This code is to populate document type and disposition code.
        String documentType = eInput.getAttribute("DocumentType");
        // A DOM getAttribute returns an empty string for a missing attribute, so the length check
        // is what catches an absent DocumentType.
        if (documentType == null || documentType.length() == 0) {
            // call to get shipment details
            Element input = SCXmlUtil.createDocument("Shipment").getDocumentElement();
            input.setAttribute("ShipmentKey", shipmentKey);
            Element output = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.getReceivingShipmentDetails",
                    input, uiContext);
            // If the details mashup returns null, documentType stays empty and is still written
            // back, so the default disposition lookup gets an empty document type.
            if (output != null) {
                documentType = output.getAttribute("DocumentType");
            }
            eInput.setAttribute("DocumentType", documentType);
        }
        String dispositionCode = eInput.getAttribute("DispositionCode");
        // The disposition code is defaulted only after DocumentType is settled, because the
        // default is chosen from the document type.
        if (dispositionCode == null || dispositionCode.length() == 0) {
            dispositionCode = ISFReceivingUtils.getDefaultDispositionCode(documentType, uiContext);
            eInput.setAttribute("DispositionCode", dispositionCode);
        }
        return eInput;
    }


    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
        if (cat.isVerboseEnabled()) cat.verbose("before eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));

        // Both keys come from the entries massageInput stored in the same UI context.
        String contKey = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentContainerKey", this);
        String shipmentKey = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentKey", this, false);

        Element getShipContDetailsInput = SCXmlUtil.createDocument("Container").getDocumentElement();
        getShipContDetailsInput.setAttribute("ShipmentContainerKey", contKey);
        getShipContDetailsInput.setAttribute("ShipmentKey", shipmentKey);
        getShipContDetailsInput.setAttribute("ParentContainerNoQryType", "");

        // The container list returned here is appended to eOutput, so the caller gets the
        // receiving result plus the shipment's current containers.
        Element getShpContDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.ISFGetContainersToReceive",
                getShipContDetailsInput, uiContext);

        // importing getShpContDetailsOutput to eOutput.
        SCXmlUtil.importElement(eOutput, getShpContDetailsOutput);

        // stamp current shipment status on the output.
        ISFReceivingUtils.stampShipmentStatusOnElement(eOutput, shipmentKey, uiContext);

        if (cat.isVerboseEnabled()) cat.verbose("after eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));

        return eOutput;
    }

}
