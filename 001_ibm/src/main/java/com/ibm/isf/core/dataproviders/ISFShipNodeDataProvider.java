/*
 * Adds the receiving node's description and node type to an element that names a ReceivingNode.
 * Both values come from the one element returned by
 * ISFDataProviderUtils.getShipNodeDescriptionAndType.
 */
package com.ibm.isf.core.dataproviders;

import com.ibm.isf.core.utils.ISFDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

public class ISFShipNodeDataProvider implements ISCUIAdditionalDataProvider
    {

    public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput,
        Element interestingElement)
        {
        // Presence of ReceivingNodeName is the only guard. An element that already has a name
        // therefore never gets ReceivingNodeType filled in by this provider.
        if (interestingElement != null && interestingElement.hasAttribute("ReceivingNode")
            && !SCUtil.isVoid(interestingElement.getAttribute("ReceivingNode"))
            && !interestingElement.hasAttribute("ReceivingNodeName")) {
            Element shipNodeElem = ISFDataProviderUtils.getShipNodeDescriptionAndType(context,
                interestingElement.getAttribute("ReceivingNode"));
            // When no node element comes back, neither attribute is set. Otherwise both are copied
            // from that same node element.
            if (!SCUtil.isVoid(shipNodeElem)) {
                interestingElement.setAttribute("ReceivingNodeName",
                    shipNodeElem.getAttribute("Description"));
                interestingElement.setAttribute("ReceivingNodeType",
                    shipNodeElem.getAttribute("NodeType"));
                }
            }

        }

    }
