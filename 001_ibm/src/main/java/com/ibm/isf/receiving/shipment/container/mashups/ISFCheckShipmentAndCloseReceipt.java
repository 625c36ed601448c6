/*
 * Checks whether a shipment still has lines left to receive and closes the receipt when none
 * remain. The input step saves DocumentType and ShipmentKey in the UI context and strips
 * DocumentType from the mashup input; the output step reads both back. Fully received shipment
 * lines are dropped from the output, and the remaining ones get an image URL and a NotReceivedQty.
 * TotalNumberOfRecords is reset to the remaining count. With no lines left, a closeReceipt mashup
 * is called with the shipment key and document type; otherwise ISFReceivingUtils.getOpenReceipt is
 * called with the output.
 */
package com.ibm.isf.receiving.shipment.container.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.receiving.shipment.utils.ISFReceivingUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFCheckShipmentAndCloseReceipt extends ISFBaseMashup {

    private static YFCLogCategory cat = YFCLogCategory.instance(ISFCheckShipmentAndCloseReceipt.class.getName());

    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        // extend standard implementation
        Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
     

        if (cat.isVerboseEnabled())
        	cat.verbose("eInput in massageInput:-"+SCXmlUtil.getString(eInput));

        // Both values are saved before DocumentType is removed below, so massageOutput can still
        // build the closeReceipt input from them.
        ISFMashupUtils.addAttributeToUIContext(uiContext, "DocumentType", this, SCXmlUtil.getAttribute(eInput,"DocumentType"));
        ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this, SCXmlUtil.getAttribute(eInput,"ShipmentKey"));
        
        eInput.removeAttribute("DocumentType");
        
        return eInput;
    }

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {	    
        // extend standard implementation
        Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
        if (cat.isVerboseEnabled())
        	cat.verbose("eOutput in massageOutput:-"+SCXmlUtil.getString(eOutput));
        
        String shipmentKey = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentKey", this);
        String documentType = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "DocumentType", this);

        // Find shipment lines for the shipment
        NodeList shpNL = eOutput.getElementsByTagName("ShipmentLine");

        // Remove line not having open quantity
        Element shpLine = null;
        // The loop walks backwards because getElementsByTagName returns a live list. Removing a
        // line shrinks that list, and going from the end keeps the indexes of lines not yet
        // visited valid.
        for (int i = shpNL.getLength()-1; i >= 0; i--) {
        	shpLine = (Element) shpNL.item(i);
        	double qty = SCXmlUtil.getDoubleAttribute(shpLine, "Quantity");
        	double recQty = SCXmlUtil.getDoubleAttribute(shpLine, "ReceivedQuantity");
        	// A line counts as done once ReceivedQuantity reaches Quantity: 4 of 4 is removed,
        	// while 2 of 5 stays.
        	if (recQty >= qty)
        		eOutput.removeChild(shpLine);
        	else {

        		// Set the item image URL on the shipment line
        		Element orderLine = SCXmlUtil.getChildElement(shpLine, "OrderLine");
        		Element itemDetails = SCXmlUtil.getChildElement(orderLine, "ItemDetails");
        		if(!SCUIUtils.isVoid(itemDetails)){
        			Element ePrimaryInfo = SCXmlUtil.getChildElement(itemDetails, "PrimaryInformation");
        			shpLine.setAttribute("ImageURL", ISFMashupUtils.getItemImageUrl(ePrimaryInfo));
        		}


        		// This is the remaining quantity for display; for example, Quantity 5 and
        		// ReceivedQuantity 2 give NotReceivedQty 3.
        		SCXmlUtil.setAttribute(shpLine, "NotReceivedQty", qty - recQty);
        	}
        }
        // Because the list is live, its length now counts only the lines kept above, not every
        // line the API returned.
        SCXmlUtil.setAttribute(eOutput, "TotalNumberOfRecords", shpNL.getLength());
        // check if any open shipment lines exist
        if (shpNL.getLength() == 0) {
        	// close the receipt
        	Element closeReceiptInput = SCXmlUtil.createDocument("Receipt").getDocumentElement();
        	closeReceiptInput.setAttribute("ShipmentKey", shipmentKey);
        	closeReceiptInput.setAttribute("DocumentType", documentType);
        	if (cat.isVerboseEnabled())
            	cat.verbose("receiveOrderOutput in massageOutput:-"+SCXmlUtil.getString(closeReceiptInput));
        	
        	// The closeReceipt output is not used; eOutput is returned in both branches.
        	SCUIMashupHelper.invokeMashup("store.views.receiving.closeReceipt", closeReceiptInput, uiContext); 
        }else{
        	ISFReceivingUtils.getOpenReceipt(eOutput,shipmentKey, uiContext);
        }
        if (cat.isVerboseEnabled())
        	cat.verbose("eOutput in massageOutput:-"+SCXmlUtil.getString(eOutput));

        return eOutput;
    }

}
