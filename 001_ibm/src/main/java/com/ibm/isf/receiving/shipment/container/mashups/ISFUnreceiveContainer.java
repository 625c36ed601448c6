package com.ibm.isf.receiving.shipment.container.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

/**
 * Mashup to unreceive the container.
 */
public class ISFUnreceiveContainer extends ISFBaseMashup {

    private static YFCLogCategory cat = YFCLogCategory.instance(ISFUnreceiveContainer.class.getName());

    /**
     * Caches ShipmentContainerKey for massageOutput and strips it from the unreceive input.
     */
    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);

        if (cat.isVerboseEnabled())
            cat.verbose("eInput in massageInput:-" + SCXmlUtil.getString(eInput));

        ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentContainerKey", this, SCXmlUtil
                .getAttribute(eInput, "ShipmentContainerKey"));

        // ShipmentContainerKey is kept in uicontext and removed from the input xml.
        eInput.removeAttribute("ShipmentContainerKey");

        return eInput;
    }

    /**
     * 
     * Fetches the updated container details after the container is unreceived.
     * 
     * @param outEl
     *            output from superInvoke API
     * @param mashupMetaData
     *            mashup metadata
     * @param uiContext
     *            Context to be used for repeated API or Mashup calls
     * @return Element
     */
    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
        if (cat.isVerboseEnabled())
            cat.verbose("before eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));

        // This key is read from the UI context cached in massageInput, so both must run with the
        // same uiContext.
        String contKey = (String) ISFMashupUtils
                .getAttributeFromUIContext(uiContext, "ShipmentContainerKey", this);

        // fetch updated container details.
        Element getShpContDetailsInput = SCXmlUtil.createDocument("Container").getDocumentElement();
        getShpContDetailsInput.setAttribute("ShipmentContainerKey", contKey);

        Element getShpContDetailsOutput = (Element) SCUIMashupHelper.invokeMashup(
                "isf.receiving.getUpdatedShipmentContainerDetails", getShpContDetailsInput, uiContext);

        // This logs the refreshed details, not eOutput, despite the label.
        if (cat.isVerboseEnabled())
            cat.verbose("after eOutput in massageOutput:-" + SCXmlUtil.getString(getShpContDetailsOutput));

        // The unreceive API output is only logged. The caller receives the refreshed container
        // details instead, and gets null if that call returns none.
        return getShpContDetailsOutput;
    }
}
