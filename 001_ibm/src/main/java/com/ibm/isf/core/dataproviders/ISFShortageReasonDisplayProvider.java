/*
 * Fills in display descriptions for two reason codes on a UI data element:
 * ShortageResolutionReason and CancelReason. Each code is handled in its own block, and the blocks
 * have the same shape. The calling organization is resolved, and a common-code short description
 * is looked up. That description is written to the matching Desc attribute, with the raw code as
 * the fallback.
 */
package com.ibm.isf.core.dataproviders;

import com.ibm.isf.core.utils.ISFDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.dom.YFCElement;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

public class ISFShortageReasonDisplayProvider implements ISCUIAdditionalDataProvider
    {

    public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput,
        Element interestingElement)
        {
        if (null != interestingElement)
            {
            // Runs only for a non-empty reason that has no description yet. An existing
            // ShortageResolutionReasonDesc stops a repeat lookup.
            if (interestingElement.hasAttribute("ShortageResolutionReason")
                && !interestingElement.hasAttribute("ShortageResolutionReasonDesc")
                && !SCUtil.isVoid(interestingElement
                    .getAttribute("ShortageResolutionReason")))
                {
                // The organization is resolved inside each block, so an element that has neither
                // reason does no lookup at all. When no code is found, the session must hold a
                // CurrentUser element, and its EnterpriseCode is used.
                String callingOrgCode = ISFDataProviderUtils.getOrganizationCode(apiInput, apiOutput,
                    interestingElement);
                if (SCUtil.isVoid(callingOrgCode))
                    {
                    HttpSession sess = context.getSession();
                    YFCElement userElement = (YFCElement) sess.getAttribute("CurrentUser");
                    callingOrgCode = userElement.getAttribute("EnterpriseCode");
                    }
                    String sCodeValue = interestingElement
                        .getAttribute("ShortageResolutionReason");
                    // The reason is looked up under the YCD_SHORT_RESOLU code type for the
                    // resolved organization.
                    String description = ISFDataProviderUtils.getCommonCodeShortDescription(context,
                        sCodeValue, "YCD_SHORT_RESOLU",
                        callingOrgCode, "0001");
                    // When no description is found, the raw code is shown. For example, reason R1
                    // with no description gives ShortageResolutionReasonDesc of R1.
                    if (!SCUtil.isVoid(description)) {
                        interestingElement.setAttribute(
                            "ShortageResolutionReasonDesc", description);
                        }
                    else
                        {
                        interestingElement.setAttribute(
                            "ShortageResolutionReasonDesc", sCodeValue);
                        }

                }

            // This block is independent of the shortage block. It repeats the organization
            // resolution and looks the code up under YCD_CANCEL_REASON, with the same fallback to
            // the raw code.
            if (interestingElement.hasAttribute("CancelReason")
                && !interestingElement.hasAttribute("CancelReasonDesc")
                && !SCUtil.isVoid(interestingElement
                    .getAttribute("CancelReason")))
                {
                String callingOrgCode = ISFDataProviderUtils.getOrganizationCode(apiInput, apiOutput,
                    interestingElement);
                if (SCUtil.isVoid(callingOrgCode))
                    {
                    HttpSession sess = context.getSession();
                    YFCElement userElement = (YFCElement) sess.getAttribute("CurrentUser");
                    callingOrgCode = userElement.getAttribute("EnterpriseCode");
                    }
                    String sCodeValue = interestingElement
                        .getAttribute("CancelReason");
                    String description = ISFDataProviderUtils.getCommonCodeShortDescription(context,
                        sCodeValue, "YCD_CANCEL_REASON",
                        callingOrgCode, "0001");
                    if (!SCUtil.isVoid(description)) {
                        interestingElement.setAttribute(
                            "CancelReasonDesc", description);
                        }
                    else
                        {
                        interestingElement.setAttribute(
                            "CancelReasonDesc", sCodeValue);
                        }

                }


            } // if (null != interestingElement)
        }

    }
