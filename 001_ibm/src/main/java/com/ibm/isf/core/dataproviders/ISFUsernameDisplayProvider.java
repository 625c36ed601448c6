/*
 * Adds a readable user name for the AssignedToUserId on a UI data element. The name is looked up
 * by user id within the calling organization. The result is written to AssignedToUsername, with
 * the raw user id as the fallback.
 */
package com.ibm.isf.core.dataproviders;

import com.ibm.isf.core.utils.ISFDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Element;

public class ISFUsernameDisplayProvider implements ISCUIAdditionalDataProvider
    {

    public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput,
        Element interestingElement)
        {
        if (null != interestingElement) {
            // Skips elements that already have AssignedToUsername, or whose user id is empty, so
            // each element is resolved at most once.
            if (interestingElement.hasAttribute("AssignedToUserId")
                && !interestingElement.hasAttribute("AssignedToUsername")
                && !SCUtil.isVoid(interestingElement.getAttribute("AssignedToUserId"))) {
                String sCodeValue = interestingElement
                    .getAttribute("AssignedToUserId");
                // When the organization is not found from the API input and output, the session
                // must hold a CurrentUser element, and its EnterpriseCode is used.
                String sOrgCode = ISFDataProviderUtils.getOrganizationCode(apiInput, apiOutput, interestingElement);

                if(SCUtil.isVoid(sOrgCode))
                {
                    YFCElement userElement=(YFCElement) context.getSession().getAttribute("CurrentUser");
                    sOrgCode=userElement.getAttribute("EnterpriseCode");
                }
                String username = ISFDataProviderUtils.getUserNameById(context, sCodeValue, sOrgCode);
                // An empty lookup result falls back to the id. For example, user id u100 with no
                // name found gives AssignedToUsername of u100.
                if(!SCUtil.isVoid(username)){
                    interestingElement.setAttribute("AssignedToUsername", username);
                }else{
                    interestingElement.setAttribute("AssignedToUsername", sCodeValue);
                }
            }
            }
        }

    }
