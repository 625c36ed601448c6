/*
 * Receives everything outstanding on one shipment. The input pass stores ShipmentKey,
 * DispositionCode, DocumentType and NoteText in the UI context for this mashup and removes the
 * last three from the request. The output pass reads the returned shipment lines and builds a
 * Receipt with one line per unreceived serial or per partly received non-serial line. It invokes
 * the receive-order mashup when that Receipt has any lines, then adds the note to the shipment
 * through the change-shipment mashup. The caller gets back the base output stamped with the
 * ShipmentKey.
 */
package com.ibm.isf.receiving.shipment.product.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.receiving.shipment.utils.ISFReceivingUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetLinesForFullReceiving extends ISFBaseMashup {

    private static YFCLogCategory cat = YFCLogCategory.instance(ISFGetLinesForFullReceiving.class.getName());

    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);

        if (cat.isVerboseEnabled()) {
            cat.verbose("eInput in massageInput:-" + SCXmlUtil.getString(eInput));
        }

        //Keep the attributes needed in massageOutput in the UI context and remove the non-key ones from the mashup input
        ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this, SCXmlUtil.getAttribute(eInput, "ShipmentKey"));
        ISFMashupUtils.addAttributeToUIContext(uiContext, "DispositionCode", this, SCXmlUtil.getAttribute(eInput, "DispositionCode"));
        ISFMashupUtils.addAttributeToUIContext(uiContext, "DocumentType", this, SCXmlUtil.getAttribute(eInput, "DocumentType"));
        ISFMashupUtils.addAttributeToUIContext(uiContext, "NoteText", this, SCXmlUtil.getAttribute(eInput, "NoteText"));
        // ShipmentKey stays on the request as the key attribute; the other three are needed only
        // later and are dropped from the mashup input.
        eInput.removeAttribute("DocumentType");
        eInput.removeAttribute("DispositionCode");
        eInput.removeAttribute("NoteText");


        return eInput;
    }

    /**
     * Builds the Receipt input with ShipmentKey and DocumentType on the header and a ReceiptLines
     * child that may end up empty; every line gets the default DispositionCode from the UI
     * context.
     */
    private Element formInputToReceiveOrderAPI(SCUIContext uiContext, Element getShpLinesOutput, String shpKey) {

        String defDispCode = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "DispositionCode", this);
        String docType = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "DocumentType", this);
        Element receiveOrderInput = SCXmlUtil.createDocument("Receipt").getDocumentElement();

        receiveOrderInput.setAttribute("ShipmentKey", shpKey);
        receiveOrderInput.setAttribute("DocumentType", docType);

        Element receiptLines = SCXmlUtil.createChild(receiveOrderInput, "ReceiptLines");

        NodeList shpNL = getShpLinesOutput.getElementsByTagName("ShipmentLine");
        Element shpLine = null;

        for (int i = 0; i < shpNL.getLength(); i++) {
            shpLine = (Element) shpNL.item(i);

            //check if the shipment is a serial item by finding ShipmentTagSerial elements.
            //if serial item, create a quantity 1 line for each unreceived serial. 
            //if not serial, just reduce the quantity to be received with what has already been received in this shipment

            boolean isSerialItem = false;
            NodeList shipmentTagSerialList = null;
            NodeList shipmentTagSerials = shpLine.getElementsByTagName("ShipmentTagSerials");
            // A line counts as serial only when its first ShipmentTagSerials element holds at
            // least one ShipmentTagSerial; an empty wrapper falls through to the quantity path.
            if ((shipmentTagSerials != null) && (shipmentTagSerials.getLength() > 0)) {
                shipmentTagSerialList = ((Element) shipmentTagSerials.item(0)).getElementsByTagName("ShipmentTagSerial");

                if ((shipmentTagSerialList != null) && (shipmentTagSerialList.getLength() > 0)) {
                    isSerialItem = true;
                }
            }

            if (isSerialItem) {
                for (int k = 0; k < shipmentTagSerialList.getLength(); k++) {

                    Element shipmentTagSerial = (Element) shipmentTagSerialList.item(k);
                    String serialNo = shipmentTagSerial.getAttribute("SerialNo");
                    // Existing receipt lines are looked up by serial number alone, and a serial
                    // that already has any is skipped, so it is not received a second time.
                    Element existingRcpLinesForSerial = ISFReceivingUtils.getReceiptLineListBySerialNo(serialNo, uiContext);

                    boolean hasReceiptLines = false;
                    if (!SCUIUtils.isVoid(existingRcpLinesForSerial)) {
                        ArrayList<Element> receiptLineList = SCXmlUtil.getChildren(existingRcpLinesForSerial, "ReceiptLine");
                        if (receiptLineList.size() > 0) {
                            hasReceiptLines = true;
                        }
                    }

                    if (!hasReceiptLines) {

                        Element recLine = SCXmlUtil.createChild(receiptLines, "ReceiptLine");

                        recLine.setAttribute("ItemID", shpLine.getAttribute("ItemID"));
                        recLine.setAttribute("ShipmentLineKey", shpLine.getAttribute("ShipmentLineKey"));
                        recLine.setAttribute("UnitOfMeasure", shpLine.getAttribute("UnitOfMeasure"));
                        recLine.setAttribute("DispositionCode", defDispCode);
                        recLine.setAttribute("SerialNo", shipmentTagSerial.getAttribute("SerialNo"));
                        // Serial receipt lines always carry Quantity 1, one per unreceived serial,
                        // regardless of the shipment line's Quantity.
                        SCXmlUtil.setAttribute(recLine, "Quantity", 1);

                    }
                }
            } else {
                // Example: Quantity 10 and ReceivedQuantity 4 give a receipt line of 6; a
                // ReceivedQuantity of 10 or more adds no line.
                double qty = SCXmlUtil.getDoubleAttribute(shpLine, "Quantity");
                double recQty = SCXmlUtil.getDoubleAttribute(shpLine, "ReceivedQuantity");

                if (recQty < qty) {

                    Element recLine = SCXmlUtil.createChild(receiptLines, "ReceiptLine");
                    recLine.setAttribute("ItemID", shpLine.getAttribute("ItemID"));
                    recLine.setAttribute("ShipmentLineKey", shpLine.getAttribute("ShipmentLineKey"));
                    recLine.setAttribute("UnitOfMeasure", shpLine.getAttribute("UnitOfMeasure"));
                    recLine.setAttribute("DispositionCode", defDispCode);
                    SCXmlUtil.setAttribute(recLine, "Quantity", (qty - recQty));
                }
            }
        }

        if (cat.isVerboseEnabled()) {
            cat.verbose("receiveOrderInput in formInputToReceiveOrderAPI:-" + SCXmlUtil.getString(receiveOrderInput));
        }

        return receiveOrderInput;
    }

    @Override
    public org.w3c.dom.Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

        if (cat.isVerboseEnabled()) {
            cat.verbose("eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));
        }

        // ShipmentKey and NoteText come from the UI context saved by massageInput, not from the
        // output.
        String shpKey = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentKey", this);
        String shpNoteText = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "NoteText", this);

        Element receiveOrderInput = formInputToReceiveOrderAPI(uiContext, eOutput, shpKey);

        Element receiveOrderOutput = null;
        // The receive mashup is called only when at least one ReceiptLine was built.
        if (receiveOrderInput.getElementsByTagName("ReceiptLine").getLength() > 0) {
            receiveOrderOutput = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.receiveOrderForFullReceiving", receiveOrderInput, uiContext);
        } else {
            //nothing left to receive: drop the empty ReceiptLines element
            receiveOrderOutput = receiveOrderInput;
            // The Receipt has no other child, so getFirstChild is the ReceiptLines element; the
            // resulting element is used only for logging.
            receiveOrderOutput.removeChild(receiveOrderOutput.getFirstChild());
        }
        // The note is added to the shipment after the receive step, whether or not anything was
        // received.
        Element changeShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
        changeShipmentInput.setAttribute("ShipmentKey", shpKey);
        Element note = SCXmlUtil.createChild(SCXmlUtil.createChild(changeShipmentInput, "Notes"), "Note");
        note.setAttribute("NoteText", shpNoteText);

        if (cat.isVerboseEnabled()) {
            cat.verbose("changeShipmentInput in massageOutput:-" + SCXmlUtil.getString(changeShipmentInput));
        }

        Element changeShipmentOutput = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.changeShipmentForFullReceiving", changeShipmentInput, uiContext);


        if (cat.isVerboseEnabled()) {
            cat.verbose("changeShipmentOutput in massageOutput:-" + SCXmlUtil.getString(changeShipmentOutput));
        }

        if (cat.isVerboseEnabled()) {
            cat.verbose("receiveOrderOutput in massageOutput:-" + SCXmlUtil.getString(receiveOrderOutput));
        }

        // The returned element is the shipment-line output, not the receive or change results;
        // only ShipmentKey is added to it.
        eOutput.setAttribute("ShipmentKey", shpKey);

        if (cat.isVerboseEnabled()) {
            cat.verbose("eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));
        }

        return eOutput;
    }
}
