/*
 * Registers a scanned staging-location barcode against a SIM pick request, splitting the work
 * across the two halves of one mashup call. massageInput parks pickRequestId in the UI context,
 * keyed to this mashup, and strips it from the request. massageInput must therefore run before
 * massageOutput, which reads the value back. massageOutput checks the translation result and
 * passes a single translated locationId, together with the stored pick request id, to a SIM
 * deposit.
 */
package com.ibm.isf.backroompick;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Moves pickRequestId from the request into the UI context, and accepts a barcode translation only
 * when it yields exactly one Translation. The pick request's stock is then deposited in SIM at that
 * translation's location.
 */
public class ISFRegisterStagingLocationBarCodeInSIM extends ISFBaseMashup {
    
    @Override
    public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
        ISFMashupUtils.addAttributeToUIContext(uiContext, "pickRequestId", this, eInput.getAttribute("pickRequestId"));
        // From here on the id exists only in the UI context, where updateStagingLocationInSim
        // reads it back.
        eInput.removeAttribute("pickRequestId");
        return eInput;
    }
    
    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
        
        // Counts Translation elements at any depth of the raw output. For example, zero gives the
        // not-found error and two gives the multiple-translations error.
        NodeList translationNodeList = outEl.getElementsByTagName("Translation");
        if(translationNodeList.getLength() == 0) {
            ISFMashupUtils.throwError("MSG_StagingTranslationNotFound", "Staging location not found.");
        } else if(translationNodeList.getLength() > 1) {
            ISFMashupUtils.throwError("MSG_MultipleHoldLocationsFound", "Scanned barcode returned multiple data translations.");
        } else {
            // Takes locationId from the SIMLocationContextualInfo child of the only Translation.
            // An empty or absent value is reported with the same not-found error as having no
            // translation.
            String locationId = SCXmlUtil.getAttribute(SCXmlUtil.getChildElement((Element) translationNodeList.item(0), "SIMLocationContextualInfo"), "locationId");
            if(SCUIUtils.isVoid(locationId)) {
                ISFMashupUtils.throwError("MSG_StagingTranslationNotFound", "Staging location not found.");
            } else {
                updateStagingLocationInSim(uiContext, locationId);
            }
        }
        return eOutput;
    }
    
    private void updateStagingLocationInSim(SCUIContext uiContext, String translatedStagigLocation) {
        String pickRequestId = (String)ISFMashupUtils.getAttributeFromUIContext(uiContext, "pickRequestId", this, true);
        // Builds an Input element with targetLocationId as the deposit body.
        // ISFSIMUtils.depositAllInSim receives the pick request id as a separate argument.
        Element inputElem = SCXmlUtil.createDocument("Input").getDocumentElement();
        SCXmlUtil.setAttribute(inputElem, "targetLocationId", translatedStagigLocation);
        ISFSIMUtils.depositAllInSim(uiContext, pickRequestId, inputElem);
    }
}
