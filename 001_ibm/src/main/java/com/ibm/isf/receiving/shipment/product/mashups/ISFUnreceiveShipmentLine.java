/*
 * Converts a request to unreceive stock on a shipment line into input for an unreceive call,
 * drawing on the receipt lines from the good-line lookup, and afterwards rebuilds the output of
 * that call. Values needed later go into the UI context during massageInput: flags, the shipment
 * line key, the document type and the request element. massageOutput can only rebuild its result
 * once massageInput has stored them. The requested quantity is allocated over the existing lines
 * in ascending quantity order. Each allocation is either a whole-line unreceive or a partial
 * quantity.
 */
package com.ibm.isf.receiving.shipment.product.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.receiving.shipment.utils.ISFReceivingUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Comparator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFUnreceiveShipmentLine extends ISFBaseMashup {
	private static YFCLogCategory cat = YFCLogCategory.instance(ISFUnreceiveShipmentLine.class.getName());

	/**
	 * A void base result ends processing with null. The return flag is moved from the element into
	 * the context, while IsOverage is copied there and left on the element.
	 */
	@Override
	public Element massageInput(Element inEl,
	                             SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
	        Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
	        if (SCUtil.isVoid(eInput)) {
	            return null;
	        }
	        
	        // add the attribute to the context
	        ISFMashupUtils.addAttributeToUIContext(uiContext, "ReturnUpdatedShipmentLine", this, 
	        		SCXmlUtil.getAttribute(eInput, "ReturnUpdatedShipmentLine"));
	        eInput.removeAttribute("ReturnUpdatedShipmentLine");
	        // This must happen before the helper call, which reads the overage flag from the
	        // context instead of the element.
	        ISFMashupUtils.addAttributeToUIContext(uiContext, "IsOverage", this, 
	        		SCXmlUtil.getAttribute(eInput, "IsOverage"));

	        eInput = getAPIInputForUnreceivingReceiptLines(eInput, uiContext);
	        return eInput;
	}
	
	/**
	 * ReceiptLines is created up front, so the element always comes back with that container,
	 * empty when either request child is missing. In that case no other change is made.
	 */
	private Element getAPIInputForUnreceivingReceiptLines(Element eInput, SCUIContext uiContext){
        Element receiptLinesElementInput = SCXmlUtil.createChild(eInput, "ReceiptLines");
        Element shipmentLineElement = SCXmlUtil.getChildElement(eInput, "ShipmentLine");
        Element unReceiveReceiptLineElement = 
            SCXmlUtil.getChildElement(eInput, "UnReceiveReceiptLine");
        if (!SCUIUtils.isVoid(shipmentLineElement) && !SCUIUtils.isVoid(unReceiveReceiptLineElement)) {
        	// Stored whole because the element is removed from the input below. massageOutput
        	// takes ItemID, UnitOfMeasure and ReceiptHeaderKey from this stored copy.
        	ISFMashupUtils.addAttributeToUIContext(uiContext, "UnReceiveReceiptLine", this, unReceiveReceiptLineElement);
        	// Only a case-insensitive "true" gives true. A null or any other text gives false.
        	boolean isOverage = new Boolean ((String)ISFMashupUtils.getAttributeFromUIContext(uiContext, 
                    "IsOverage", this, false)).booleanValue();
        	String shipmentLineKey = SCXmlUtil.getAttribute(shipmentLineElement, "ShipmentLineKey");
        	String documentType =  SCXmlUtil.getAttribute(shipmentLineElement, "DocumentType");
        	ISFMashupUtils.addAttributeToUIContext(uiContext, "DocumentType", this, documentType);
        	int unreceiveQuantity = SCXmlUtil.getIntAttribute(unReceiveReceiptLineElement, "UnreceiveQuantity");
        	String receiptHeaderKey = SCXmlUtil.getAttribute(unReceiveReceiptLineElement, "ReceiptHeaderKey");
        	String itemId = SCXmlUtil.getAttribute(unReceiveReceiptLineElement, "ItemID");
			String uom = SCXmlUtil.getAttribute(unReceiveReceiptLineElement, "UnitOfMeasure");
			ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentLineKey", this, shipmentLineKey);
			// A zero quantity is logged and routed to throwError ahead of any change to the input.
			if(unreceiveQuantity == 0) {
				cat.error("Unreceive quantity cannot be zero (0).");
				ISFMashupUtils.throwError("apierror_UnreceiveQuantiy is zero(0)", "Unreceive quantity is zero(0)");
			}
        	// Detaching the two request elements leaves only ReceiptLines and the header key for
        	// the API.
        	SCXmlUtil.removeNode(unReceiveReceiptLineElement);
        	SCXmlUtil.removeNode(shipmentLineElement);
			Element existingReceiptLineList = 
					ISFReceivingUtils.getGoodReceiptLineListByReceiptHeaderKey(receiptHeaderKey, itemId, uom, 
								documentType, 0, uiContext, isOverage);
			if (!SCUIUtils.isVoid(existingReceiptLineList)) {
				ArrayList<Element> receiptLineList = 
						SCXmlUtil.getChildren(existingReceiptLineList, "ReceiptLine");
				// spread the unreceive quantity over the receipt lines, smallest quantity first
				receiptLineList.sort(new ReceivedQtyComparator());
				// Sums the quantity already allocated, compared by exact equality with the int
				// request to decide when to stop.
				double unreceiveQuantityAdded = 0;
				for (int i = 0; i < receiptLineList.size(); i++) {
					Element existingReceiptLine = receiptLineList.get(i);
					Element receiptLineInput = SCXmlUtil.createDocument("ReceiptLine").getDocumentElement();
					double existingReceiptLineQuantity = SCXmlUtil.getDoubleAttribute(existingReceiptLine, "Quantity", 0);
					// Once the request is met, later lines add nothing. For example, requesting 6
					// from lines of 1, 5 and 8 takes the 1 and the 5 whole and leaves the 8. A
					// shortfall simply marks every line entire.
					if (unreceiveQuantityAdded != unreceiveQuantity) {
						if (unreceiveQuantity - unreceiveQuantityAdded >= existingReceiptLineQuantity) {
							receiptLineInput.setAttribute("ReceiptLineKey", existingReceiptLine.getAttribute("ReceiptLineKey"));
							receiptLineInput.setAttribute("UnreceiveEntireLine", "Y");
							unreceiveQuantityAdded += existingReceiptLineQuantity;
						}else {
							// Partial case: the line holds more than is still wanted. For example,
							// requesting 7 from lines of 5 and 5 takes the first whole and sends
							// 2.0 for the second. The text has a decimal part because the
							// subtraction is done in double.
							receiptLineInput.setAttribute("ReceiptLineKey", existingReceiptLine.getAttribute("ReceiptLineKey"));
							receiptLineInput.setAttribute("UnreceiveQuantity", unreceiveQuantity - unreceiveQuantityAdded + "");
							unreceiveQuantityAdded += unreceiveQuantity - unreceiveQuantityAdded;
						}
						SCXmlUtil.importElement(receiptLinesElementInput, receiptLineInput);
					}
				}
				// Unlike the damaged-line variant, the header key comes straight from the request,
				// not from the returned lines.
				eInput.setAttribute("ReceiptHeaderKey", receiptHeaderKey);
			}
        }
        return eInput;
	}
	
	
	/**
	 * The base output goes back as is unless the stored return flag equals Y.
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		String returnUpdatedShipmentLine = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext,
                "ReturnUpdatedShipmentLine", this, true);
	    boolean isOverage = new Boolean ((String)ISFMashupUtils.getAttributeFromUIContext(uiContext, 
                "IsOverage", this, false)).booleanValue();
	    Element unReceiveReceiptLine = (Element) ISFMashupUtils.
				getAttributeFromUIContext(uiContext, 
						"UnReceiveReceiptLine", this, false);
	    String receiptHeaderKey = SCXmlUtil.getAttribute(unReceiveReceiptLine, "ReceiptHeaderKey"); 
	    
            if (SCUIUtils.equals("Y", returnUpdatedShipmentLine)) {
            	// Without overage, the new Receipt takes the request's header key and one
            	// ReceiptLine. That ReceiptLine is filled with the first element of the shipment
            	// product list for the stored key, and stays empty when no key was stored.
            	if (!isOverage) {
                    eOutput = 
                            SCXmlUtil.createDocument("Receipt").getDocumentElement();
                    eOutput.setAttribute("ReceiptHeaderKey", receiptHeaderKey);
                    Element eReceiptLine = SCXmlUtil.
                    			createChild(SCXmlUtil.createChild(eOutput, "ReceiptLines"), "ReceiptLine");
                    String shipmentLineKey = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, 
                    		"ShipmentLineKey", this, true); 
                    if (!SCUIUtils.isVoid(shipmentLineKey)) {
    	                Element eShipmentLine = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
    	                eShipmentLine.setAttribute("ShipmentLineKey", shipmentLineKey);
    	                Element eShipmentLineList = 
    	                		(Element) SCUIMashupHelper.invokeMashup("isf.receiving.getShipmentProductList", eShipmentLine, uiContext);
    	                SCXmlUtil.importElement(eReceiptLine, SCXmlUtil.getFirstChildElement(eShipmentLineList));      
                    }
	                
    			} else {
    				// With overage, lines for the request's item, unit and header key are fetched
    				// and merged by the stored document type before one of them is returned.
    				String itemId = SCXmlUtil.getAttribute(unReceiveReceiptLine, "ItemID");
    				String uom = SCXmlUtil.getAttribute(unReceiveReceiptLine, "UnitOfMeasure");
    				Element getReceiptLinesInput = SCXmlUtil.createDocument("ReceiptLine").getDocumentElement();
    				getReceiptLinesInput.setAttribute("ItemID", itemId);
    				getReceiptLinesInput.setAttribute("UnitOfMeasure", uom);
    				getReceiptLinesInput.setAttribute("ReceiptHeaderKey", receiptHeaderKey);
    				Element getReceiptLinesOutput = 
    						(Element) SCUIMashupHelper.invokeMashup("isf.receiving.getReceiptLineListByItemID", getReceiptLinesInput, uiContext);
    				String documentType = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext,
                                "DocumentType", this, false);
    				ISFReceivingUtils.mergeReceiptLines(getReceiptLinesOutput, documentType, uiContext);
    				eOutput = 
    						SCXmlUtil.createDocument("Receipt").getDocumentElement();
    				eOutput.setAttribute("ReceiptHeaderKey", receiptHeaderKey);
    				// Takes the first ReceiptLine found at any depth of the merged list as the
    				// Receipt's only child.
    				NodeList receiptLineNodeList = getReceiptLinesOutput.getElementsByTagName("ReceiptLine");
    				if (!SCUIUtils.isVoid(receiptLineNodeList)) {
    					Element receiptLine = (Element) receiptLineNodeList.item(0);
    					SCXmlUtil.importElement(eOutput, receiptLine);
    				}
    			}
            }
            if (cat.isVerboseEnabled()) {
    			cat.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));
    		}
            return eOutput;
    }
	
	/**
	 * Sorts receipt lines by ascending Quantity, a missing value counting as 0. This sets the
	 * order in which the allocation loop draws from them.
	 */
	public class ReceivedQtyComparator implements Comparator<Element> {

		@Override
		public int compare(Element x, Element y) {
			return Double.compare(SCXmlUtil.getDoubleAttribute(x, "Quantity", 0), SCXmlUtil.getDoubleAttribute(y, "Quantity", 0));
		}
		
	}

}
