/*
 * Adds a localized carrier-and-service label to Shipment elements. The lookup organization comes
 * from the API input and output, or else from the session's CurrentStore enterprise code. The
 * ScacAndService value is resolved to a description for that organization. That description is
 * localized through getDBString, and the result is written to DisplayScacAndService.
 */
package com.ibm.isf.core.dataproviders;

import com.ibm.isf.core.utils.ISFDataProviderUtils;
import com.ibm.isf.core.utils.ISFSessionUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Element;

public class ISFSCACServiceDataProvider implements ISCUIAdditionalDataProvider
    {

    public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput,
        Element interestingElement)
        {
        if (null != interestingElement) {
            // The organization lookup and every later attribute read and write use this reference
            // to the incoming element.
            Element interestingElementToRefer = interestingElement;
            String callingOrgCode = ISFDataProviderUtils.getOrganizationCode(apiInput, apiOutput,
                interestingElementToRefer);
            // When no organization code is found, the session object under CurrentStore is used,
            // and it must be present. Its EnterpriseCode becomes the lookup organization.
            if (SCUtil.isVoid(callingOrgCode)) {
                YFCElement currentStore = (YFCElement) ISFSessionUtils.getObjFromSession(
                    context.getSession(), "CurrentStore");
                callingOrgCode = currentStore.getAttribute("EnterpriseCode");
                }

            // The organization code is resolved for every element, but only Shipment elements go
            // on to the SCAC and service lookup.
            if (SCUtil.equals(interestingElementToRefer.getNodeName(), "Shipment")) {
                String localizedScac = "";
                if (interestingElementToRefer.hasAttribute("ScacAndService")
                    && !interestingElementToRefer.hasAttribute("DisplayScacAndService")
                    && !SCUIUtils
                        .isVoid(interestingElementToRefer.getAttribute("ScacAndService"))) {
                    String scacDescription = ISFDataProviderUtils
                        .getScacServiceDescriptionByScac(context, callingOrgCode,
                            interestingElementToRefer.getAttribute("ScacAndService"));

                    // When the description is empty, localizedScac keeps its initial empty value.
                    // The check below then skips the write, so no display attribute is added.
                    if (!SCUIUtils.isVoid(scacDescription)) {
                        localizedScac = SCUILocalizationHelper.getDBString(context,
                            scacDescription);
                        }
                    if (!SCUIUtils.isVoid(localizedScac)) {
                        interestingElementToRefer.setAttribute("DisplayScacAndService",
                            localizedScac);
                        }
                    }
                }
            }

        }

    }
