/*
 * Marks damage on a container by unreceiving it before the main mashup API runs, then returns the
 * refreshed container. massageInput saves ShipmentKey and ShipmentContainerKey in the UI context
 * and strips the container key and the ContainerIsReceived flag from the request. Unless that flag
 * is "N", it also calls the unreceive mashup with the shipment key, document type and case id.
 * massageOutput reads the keys back, fetches the updated container details, appends them to the
 * output and stamps the shipment status.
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
 * Mashup to receive a container with damaged items.
 */
public class ISFReceiveDamagedContainer extends ISFBaseMashup {

    /**
     * Logger used only for verbose XML dumps, guarded so the XML is not serialized when verbose
     * logging is off.
     */
    private static YFCLogCategory cat = YFCLogCategory.instance(ISFReceiveDamagedContainer.class.getName());

    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);

        if (cat.isVerboseEnabled())
            cat.verbose("eInput in massageInput:-" + SCXmlUtil.getString(eInput));
        
        ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this, SCXmlUtil
                .getAttribute(eInput, "ShipmentKey"));
        ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentContainerKey", this, SCXmlUtil
                .getAttribute(eInput, "ShipmentContainerKey"));

        // ShipmentContainerKey is kept in uicontext and removed from the input xml.
        eInput.removeAttribute("ShipmentContainerKey");

        // The flag is read and then removed; it only steers this method and is not sent on to the
        // API.
        String contIsReceived = SCXmlUtil.getAttribute(eInput, "ContainerIsReceived");
        eInput.removeAttribute("ContainerIsReceived");

        // Unless the container is flagged as not received, unreceive it first.
        if (!"N".equals(contIsReceived)) {
            // Undo/unreceive the container first to mark the damaged items.
            Element unreceiveContainerInput = SCXmlUtil.createDocument("Receipt").getDocumentElement();
            // The unreceive request is built from eInput after the container key was removed, so
            // it names the container by CaseId and not by ShipmentContainerKey.
            unreceiveContainerInput.setAttribute("ShipmentKey", eInput
                    .getAttribute("ShipmentKey"));

            unreceiveContainerInput.setAttribute("DocumentType",
                    eInput.getAttribute("DocumentType"));
            unreceiveContainerInput.setAttribute("CaseId", eInput
                    .getAttribute("CaseId"));

            // The result of the unreceive call is not used; only its effect matters, and it
            // happens in massageInput, before the main API runs.
            SCUIMashupHelper.invokeMashup("isf.receiving.unreceiveContainerToMarkDamage", unreceiveContainerInput,
                    uiContext);
        }

        return eInput;
    }

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

        if (cat.isVerboseEnabled())
            cat.verbose("before eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));

        // The key stored in massageInput is the only criterion sent to the container-details
        // mashup.
        String contKey = (String) ISFMashupUtils
                .getAttributeFromUIContext(uiContext, "ShipmentContainerKey", this);

        // fetch updated container details.
        Element getShpContDetailsInput = SCXmlUtil.createDocument("Container").getDocumentElement();
        getShpContDetailsInput.setAttribute("ShipmentContainerKey", contKey);

        Element getShpContDetailsOutput = (Element) SCUIMashupHelper.invokeMashup(
                "isf.receiving.getUpdatedShipmentContainerDetails", getShpContDetailsInput, uiContext);

        // importing getShpContDetailsOutput to eOutput.
        SCXmlUtil.importElement(eOutput, getShpContDetailsOutput);

        // The shipment key is read only here because it is needed just for the status stamp.
        String shipmentKey = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentKey", this, false);

        // stamp current shipment status on the output.
        ISFReceivingUtils.stampShipmentStatusOnElement(eOutput, shipmentKey, uiContext);

        if (cat.isVerboseEnabled())
            cat.verbose("after eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));

        return eOutput;
    }

}
