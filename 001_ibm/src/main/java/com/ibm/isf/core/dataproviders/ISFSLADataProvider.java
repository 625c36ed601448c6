/*
 * Adds service-level attributes to any element that has a non-empty ExpectedShipmentDate. The work
 * is handed to ISFShipmentUtils.stampSLAAttributesOnShipment, together with the UI context.
 */
package com.ibm.isf.core.dataproviders;

import com.ibm.isf.outboundShipment.common.ISFShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import org.w3c.dom.Element;

public class ISFSLADataProvider implements ISCUIAdditionalDataProvider
    {

    public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput,
        Element interestingElement)
        {
        // Elements with no ExpectedShipmentDate, or an empty one, are left unchanged. Unlike other
        // providers, this one has no check for attributes already stamped, so it runs on every
        // call.
        if (interestingElement != null
            && interestingElement.hasAttribute("ExpectedShipmentDate")
            && !SCUtil.isVoid(interestingElement.getAttribute("ExpectedShipmentDate"))) {

                ISFShipmentUtils.stampSLAAttributesOnShipment(interestingElement, context);
            }

        }

    }
