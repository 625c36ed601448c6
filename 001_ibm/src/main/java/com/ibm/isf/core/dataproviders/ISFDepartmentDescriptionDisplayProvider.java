/*
 * Fills in a readable department description on a UI data element. When the element has a
 * non-empty DepartmentCode and no DepartmentDisplayDesc yet, the code resolves an organization
 * code and asks ISFDataProviderUtils for that department's description. The organization code
 * comes from the API input and output, or else from the session's current enterprise. The
 * description is written to DepartmentDisplayDesc, and the raw code is written instead when no
 * description comes back.
 */
package com.ibm.isf.core.dataproviders;

import com.ibm.isf.core.utils.ISFDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.dom.YFCElement;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

public class ISFDepartmentDescriptionDisplayProvider implements ISCUIAdditionalDataProvider
    {

    public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput,
        Element interestingElement)
        {
        if (null != interestingElement)
            {
            String callingOrgCode = ISFDataProviderUtils.getOrganizationCode(apiInput, apiOutput,
                interestingElement);
            // The organization code is resolved before the department check, so this session
            // fallback runs even for elements with no department. The session must hold a
            // CurrentEnterprise element at that point, and its CatalogOrganizationCode is used.
            if (SCUtil.isVoid(callingOrgCode))
                {
                HttpSession sess = context.getSession();
                YFCElement userElement = (YFCElement) sess.getAttribute("CurrentEnterprise");
                callingOrgCode = userElement.getAttribute("CatalogOrganizationCode");
                }
                // An element that already has DepartmentDisplayDesc is left untouched, so running
                // the provider again on the same element does no second lookup.
                if (interestingElement.hasAttribute("DepartmentCode")
                    && !interestingElement.hasAttribute("DepartmentDisplayDesc")
                    && !SCUtil.isVoid(interestingElement
                        .getAttribute("DepartmentCode"))) {
                    String departmentCode = interestingElement
                        .getAttribute("DepartmentCode");
                    String sCurrentDepartmentDescription = ISFDataProviderUtils
                        .getDepartmentDescription(context, callingOrgCode, departmentCode);
                    // An empty description falls back to the code itself. For example, code D12
                    // with no description is shown as D12, so the display attribute is never left
                    // missing.
                    if (!SCUtil.isVoid(sCurrentDepartmentDescription)) {
                        interestingElement.setAttribute("DepartmentDisplayDesc",
                            sCurrentDepartmentDescription);
                    } else
                        {
                        interestingElement.setAttribute("DepartmentDisplayDesc",
                            departmentCode);
                        }
                    }

            }
        }

    }
