/*
 * Finds a single container through a search and makes sure it ends up received, returning it with
 * receipt information. massageInput stores ShipmentKey and DocumentType in the UI context and
 * drops DocumentType from the search request. massageOutput expects exactly one Container in the
 * search result. If that container's IsReceived is "N", it receives the container with the default
 * disposition code. Otherwise it flags the container as already received and looks up the receipt
 * header and open flag through two more mashups. Both paths end by stamping the current shipment
 * status on the output.
 */
package com.ibm.isf.receiving.shipment.container.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.receiving.shipment.utils.ISFReceivingUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Mashup to search a shipment container and receive it.
 */
public class ISFSearchAndReceiveShipmentByContainer extends ISFBaseMashup {

    /**
     * Logger used only for verbose XML dumps, guarded so the XML is not serialized when verbose
     * logging is off.
     */
    private static YFCLogCategory cat = YFCLogCategory.instance(ISFSearchAndReceiveShipmentByContainer.class.getName());

    @Override
    public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);

        // When the base class gives back a void input, null is returned before anything is stored
        // in the context.
        if (SCUtil.isVoid(eInput))
            return null;

        ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this, SCXmlUtil.getAttribute(eInput,
                "ShipmentKey"));

        ISFMashupUtils.addAttributeToUIContext(uiContext, "DocumentType", this, SCXmlUtil.getAttribute(eInput,
                "DocumentType"));

        // DocumentType is removed from the search request but stays in the context, because
        // massageOutput needs it for the receive call and the default disposition. ShipmentKey is
        // kept in the request.
        eInput.removeAttribute("DocumentType");

        if (cat.isVerboseEnabled())
            cat.verbose("Mashup input is: " + SCXmlUtil.getString(eInput));

        return eInput;
    }

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

        // A void search result short-circuits to null, so no receive or lookup mashup is called.
        if (SCUtil.isVoid(eOutput)) {
            return null;
        }

        Element container = null;
        String shipmentKey = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentKey", this);
        String documentType = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "DocumentType", this);

        // exactly one container is expected; otherwise an error is thrown.
        NodeList contNL = eOutput.getElementsByTagName("Container");
        // getElementsByTagName counts Container elements at every depth, not only direct children.
        // For example, a container with a nested Container gives a count of 2 and takes the
        // multiple-containers branch.
        if (contNL.getLength() == 0) {
            ISFMashupUtils.throwError("ApiError_NoContainerBarcodeTranslation", "Container not found.");
        } else if (contNL.getLength() > 1) {
            ISFMashupUtils.throwError("ApiError_MultipleContainersFound", "Multiple containers found.");
             
        } else
            container = (Element) contNL.item(0);

        // Only the exact value "N" triggers receiving; any other value, including an empty one, is
        // handled as already received.
        if ("N".equals(container.getAttribute("IsReceived"))) {
            // receive the container with the default disposition code
            Element receiveOrderInput = SCXmlUtil.createDocument("Receipt").getDocumentElement();
            receiveOrderInput.setAttribute("ShipmentKey", shipmentKey);
            receiveOrderInput.setAttribute("DocumentType", documentType);
            // The default disposition code is chosen from the DocumentType stored in the context
            // by massageInput.
            receiveOrderInput.setAttribute("DispositionCode", ISFReceivingUtils.getDefaultDispositionCode(
                    documentType, uiContext));
            // The container's ContainerScm is what the receive request uses as CaseId.
            receiveOrderInput.setAttribute("CaseId", container.getAttribute("ContainerScm"));
            receiveOrderInput.setAttribute("ShipmentContainerKey", container
                    .getAttribute("ShipmentContainerKey"));

            Element receiveOrderOutput = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.receiveContainer",
                    receiveOrderInput, uiContext);

            // importing receive order output.
            SCXmlUtil.importElement(eOutput, receiveOrderOutput);
            // Besides importing the receipt result, the new ReceiptHeaderKey is copied onto the
            // container, and IsReceiptOpen is set to "true" without querying the receipt.
            container.setAttribute("ReceiptHeaderKey", receiveOrderOutput
                    .getAttribute("ReceiptHeaderKey"));
            container.setAttribute("IsReceiptOpen", "true");
        } else {

            // Case when container is already received.
            // Get the ReceiptHeaderKey from the receipt line details and attach it to the container.
            container.setAttribute("ContainerAlreadyReceived", "Y");

            // The receipt-details query is nested as ShipmentLine, then ContainerDetails, then
            // ContainerDetail, then Container, and identifies the container by its key and the
            // shipment key.
            Element shipmentLine = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
            Element containerDetails = SCXmlUtil.createChild(shipmentLine, "ContainerDetails");
            Element containerDetail = SCXmlUtil.createChild(containerDetails, "ContainerDetail");
            Element containerElement = SCXmlUtil.createChild(containerDetail, "Container");
            containerElement.setAttribute("ShipmentContainerKey", container
                    .getAttribute("ShipmentContainerKey"));
            containerElement.setAttribute("ShipmentKey", shipmentKey);

            Element receiptDetailsOutput = (Element) SCUIMashupHelper.invokeMashup(
                    "isf.receiving.getReceiptDetailsForContainer", shipmentLine, uiContext);

            NodeList nl = receiptDetailsOutput.getElementsByTagName("ReceiptLine");
            // Only the first ReceiptLine is used. If there are none, the container gets neither
            // ReceiptHeaderKey nor IsReceiptOpen, and shipmentKey keeps its context value.
            if (nl != null && nl.getLength() > 0) {
                Element receiptLine = (Element) nl.item(0);

                if (receiptLine != null)
                    container.setAttribute("ReceiptHeaderKey", receiptLine
                            .getAttribute("ReceiptHeaderKey"));

                // get receipt level info (ShipmentKey, open receipt flag) from getReceiptSummary.
                Element getReceiptSummaryInput = SCXmlUtil.createDocument("Receipt").getDocumentElement();
                getReceiptSummaryInput.setAttribute("ReceiptHeaderKey", receiptLine
                        .getAttribute("ReceiptHeaderKey"));

                Element getReceiptSummaryOutput = (Element) SCUIMashupHelper.invokeMashup(
                        "isf.receiving.getReceiptSummary", getReceiptSummaryInput, uiContext);
                // extract the attributes needed.
                shipmentKey = getReceiptSummaryOutput.getAttribute("ShipmentKey");
                // OpenReceiptFlag "Y" becomes "true"; any other value, including an empty one,
                // becomes "false".
                String isReceiptOpen = getReceiptSummaryOutput.getAttribute("OpenReceiptFlag").equals("Y") ? "true"
                        : "false";
                container.setAttribute("IsReceiptOpen", isReceiptOpen);
            }
        }

        // stamp current shipment status on the output.
        ISFReceivingUtils.stampShipmentStatusOnElement(eOutput, shipmentKey, uiContext);
        if (cat.isVerboseEnabled()) {
            cat.verbose("eOutput is:-" + SCXmlUtil.getString(eOutput));
        }

        return eOutput;
    }
}
