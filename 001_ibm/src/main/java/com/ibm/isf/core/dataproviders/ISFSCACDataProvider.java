/*
 * Adds a localized carrier (SCAC) label to Shipment elements. A SCAC description is looked up for
 * the calling organization. That description is then passed through
 * SCUILocalizationHelper.getDBString, and the result is stored in DisplaySCAC.
 */
package com.ibm.isf.core.dataproviders;

import com.ibm.isf.core.utils.ISFDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

public class ISFSCACDataProvider implements ISCUIAdditionalDataProvider
    {
    /**
     * The attribute that holds the carrier code to resolve.
     */
    private static final String SCAC_ATTRIBUTE = "SCAC";
    /**
     * The output attribute. When it is already present, the lookup is skipped.
     */
    private static final String SCAC_DISPLAY_ATTRIBUTE = "DisplaySCAC";

    public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput,
        Element interestingElement)
        {
        // Stays empty unless both the description and its localized form come back non-empty. Only
        // in that case is DisplaySCAC written.
        String localizedScac = "";
        String callingOrgCode = ISFDataProviderUtils.getOrganizationCode(apiInput, apiOutput,
            interestingElement);

        // Non-Shipment elements, elements that already have DisplaySCAC, and elements with an
        // empty SCAC are skipped.
        if (interestingElement.getNodeName().equals("Shipment")
            && interestingElement.hasAttribute(SCAC_ATTRIBUTE)
            && !interestingElement.hasAttribute(SCAC_DISPLAY_ATTRIBUTE)
            && !SCUtil.isVoid(interestingElement.getAttribute(SCAC_ATTRIBUTE))) {
            String scacDescription = ISFDataProviderUtils.getScacDescriptionByScac(context,
                callingOrgCode, interestingElement.getAttribute(SCAC_ATTRIBUTE));

            if (!SCUtil.isVoid(scacDescription)) {
                localizedScac = SCUILocalizationHelper.getDBString(context, scacDescription);

                if (!SCUtil.isVoid(localizedScac)) {
                    interestingElement.setAttribute(SCAC_DISPLAY_ATTRIBUTE, localizedScac);
                    }
                }
            }
        }
    }
