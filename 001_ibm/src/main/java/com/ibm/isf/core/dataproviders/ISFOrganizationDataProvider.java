/*
 * Adds organization display names to a UI data element, using
 * ISFDataProviderUtils.getOrganizationName for each lookup. Two independent checks run in turn. A
 * Shipment element gets SellerOrganizationName from SellerOrganizationCode, and an element of any
 * name gets ReceivingNodeName from ReceivingNode. A name attribute that is already present stops
 * that lookup.
 */
package com.ibm.isf.core.dataproviders;

import com.ibm.isf.core.utils.ISFDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

public class ISFOrganizationDataProvider implements ISCUIAdditionalDataProvider
    {

    public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput,
        Element interestingElement)
        {
        // Only Shipment elements take part in the seller lookup, and an empty code skips it. When
        // the returned name is empty, no attribute is set, so a later call on the same element
        // tries again.
        if (interestingElement != null
            && interestingElement.getNodeName().equals("Shipment")
            && interestingElement.hasAttribute("SellerOrganizationCode")
            && !SCUtil.isVoid(interestingElement.getAttribute("SellerOrganizationCode"))
            && !interestingElement.hasAttribute("SellerOrganizationName")) {
            String orgName = ISFDataProviderUtils.getOrganizationName(context,
                interestingElement.getAttribute("SellerOrganizationCode"));
            if (!SCUtil.isVoid(orgName)) {
                interestingElement.setAttribute("SellerOrganizationName", orgName);
                }

            }

        // This block does not depend on the seller block or on the element name, so a Shipment can
        // receive both names in one call.
        if (interestingElement != null && interestingElement.hasAttribute("ReceivingNode")
            && !SCUtil.isVoid(interestingElement.getAttribute("ReceivingNode"))
            && !interestingElement.hasAttribute("ReceivingNodeName")) {
            String orgName = ISFDataProviderUtils.getOrganizationName(context,
                interestingElement.getAttribute("ReceivingNode"));
            if (!SCUtil.isVoid(orgName)) {
                interestingElement.setAttribute("ReceivingNodeName", orgName);
                }
            }

        }

    }
