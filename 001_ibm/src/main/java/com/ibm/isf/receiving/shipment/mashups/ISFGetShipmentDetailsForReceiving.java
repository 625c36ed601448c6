/*
 * Enriches a single shipment's details for the receiving screen. After base processing it adds a
 * display order number, Y/N flags for receiving allowed and receipt closed, and the receiving
 * preference's CaseContentEntryRequired. It then calls further mashups keyed by ShipmentKey. The
 * receipt list yields the open-receipt data, the receipt count and the first receipt's formatted
 * date and time. A discrepancy list yields the short-discrepancy count. For containerized
 * shipments without case content entry, two container queries yield the total and received
 * container counts. Every result is written as an attribute on the same output element.
 */
package com.ibm.isf.receiving.shipment.mashups;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.receiving.shipment.utils.ISFReceivingUtils;
import com.ibm.isf.receiving.shipment.utils.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetShipmentDetailsForReceiving extends ISFBaseMashup {
	private static YFCLogCategory cat = YFCLogCategory.instance(ISFGetShipmentDetailsForReceiving.class.getName());
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		Element eOutput=super.massageOutput(outEl, mashupMetaData, uiContext);
		if(SCUtil.isVoid(eOutput))
			return null;
		
		// The helper gets the pipe and comma-space separators. A result of MULTIPLE is treated as
		// a resource key and replaced by its localized text for the current UI context.
		String displayOrderNo = ShipmentUtils.getDisplayOrderNo(SCXmlUtil.getAttribute(eOutput, "DisplayOrderNo"), "|", ", ", false);
		if("MULTIPLE".equals(displayOrderNo)){
			displayOrderNo = SCUILocalizationHelper.getString(uiContext, displayOrderNo);
		}
		SCXmlUtil.setAttribute(eOutput, "DisplayOrderNoDesc", displayOrderNo);
		
		//check for receiving allowed
		boolean isReceivingAllowed=ISFReceivingUtils.isReceivingAllowedForShipment(eOutput);
		if(isReceivingAllowed)
			eOutput.setAttribute("ReceivingAllowed", "Y");
		else
			eOutput.setAttribute("ReceivingAllowed", "N");
		// ReceiptClosed is the inverse of the open-receipt check: a true result stores N.
		boolean receiptOpen=ISFReceivingUtils.getOpenReceipt(eOutput, eOutput.getAttribute("ShipmentKey"), uiContext);
		if(receiptOpen)
			eOutput.setAttribute("ReceiptClosed", "N");
		else
			eOutput.setAttribute("ReceiptClosed", "Y");
		
		//get Case Content Entry Required
		Element recPrefOutput=ISFReceivingUtils.getReceivingPrefernce(eOutput,uiContext);
		// The container step below reads this attribute back to decide whether to count
		// containers, so this copy must happen first.
		eOutput.setAttribute("CaseContentEntryRequired", recPrefOutput.getAttribute("CaseContentEntryRequired"));

		// Logged at this point, the output does not yet hold the receipt, discrepancy or container
		// attributes added below.
		if (cat.isVerboseEnabled()) {
			cat.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));
		}
		
		boolean hasOpenReceipt = false;
		// Stays empty when no receipt is open. If several receipts carry OpenReceiptFlag, the last
		// one in document order supplies the key.
		String openReceiptHeaderKey = "";
		int numberOfReceipts = 0;
		// The same Receipt input, carrying only ShipmentKey, is reused later for the discrepancy
		// mashup.
		Element getReceiptInput = SCXmlUtil.createDocument("Receipt").getDocumentElement();
		getReceiptInput.setAttribute("ShipmentKey", eOutput.getAttribute("ShipmentKey"));
		Element getReceiptOutput = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.getReceiptListByShipmentKey", getReceiptInput, uiContext);
		if (cat.isVerboseEnabled()) {
			cat.verbose("getReceiptListOutput:-" + SCXmlUtil.getString(getReceiptOutput));
		}
	    NodeList receiptNL = getReceiptOutput.getElementsByTagName("Receipt");
        if(receiptNL!=null) {
   			// TotalReceiptCount counts every Receipt element found anywhere in the result, open or
   			// not.
   			numberOfReceipts = receiptNL.getLength();
   			for(int i=0; i<numberOfReceipts; i++){
				Element receipt = (Element) receiptNL.item(i);
				if(SCXmlUtil.getBooleanAttribute(receipt, "OpenReceiptFlag")) {
					hasOpenReceipt = true;
					openReceiptHeaderKey = SCXmlUtil.getAttribute(receipt, "ReceiptHeaderKey");
				}
			}
  		}
        SCXmlUtil.setAttribute(eOutput, "HasOpenReceipt", hasOpenReceipt);
        SCXmlUtil.setAttribute(eOutput, "OpenReceiptHeaderKey", openReceiptHeaderKey);
        SCXmlUtil.setAttribute(eOutput, "TotalReceiptCount", numberOfReceipts);
        
        
        /**
		 * Fetch the first receipt of the shipment
		 */

    	ArrayList<Element> receipts = SCXmlUtil.getChildren(getReceiptOutput, "Receipt");
		// Only direct Receipt children are read here, unlike the descendant search above. The
		// first one in document order supplies the date.
		if(receipts != null && receipts.size()>0){
			try{
				Element firstReceipt = receipts.get(0);
				String receiptDateStr = firstReceipt.getAttribute("ReceiptDate");
				// ReceiptDate must carry a zone offset to match this pattern. On a ParseException
				// both formatted attributes are left unset.
				Date receiptDate = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssX" ).parse(receiptDateStr);
				// The time is formatted as an hour without a leading zero, then minutes and an
				// AM/PM marker. The day is formatted as the full month name, day and four-digit
				// year. Both use the server's default locale and time zone.
				SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
				String formattedReceiptTime = timeFormat.format(receiptDate);
				SimpleDateFormat dayFormat = new SimpleDateFormat("MMMM d, yyyy");
				String formattedReceiptDate = dayFormat.format(receiptDate);
				SCXmlUtil.setAttribute(eOutput, "FormattedReceiptDate", formattedReceiptDate);
				SCXmlUtil.setAttribute(eOutput, "FormattedReceiptTime", formattedReceiptTime);
			}catch(ParseException e){
				
			}
		}


        /**
		 * Get number of short receiving discrepancies.
		 */
		Element getDiscrepancyListOutput= (Element) SCUIMashupHelper.invokeMashup("isf.receiving.ISFGetShortReceivingDiscrepancyList", getReceiptInput, uiContext);
		// A null discrepancy result stores 0 rather than leaving the attribute out.
		if(getDiscrepancyListOutput!=null){
			SCXmlUtil.setAttribute(eOutput, "TotalShortDiscrepancyCount",SCXmlUtil.getAttribute(getDiscrepancyListOutput,"TotalNumberOfRecords"));
		}
		else{
			SCXmlUtil.setAttribute(eOutput, "TotalShortDiscrepancyCount", 0);
		}

		/**
		 * Get containers count, if shipment is containerized and reciving capture items data is at top level(CaseContentEntryRequired=N)
		 */
		String caseContentEntryRequired=eOutput.getAttribute("CaseContentEntryRequired");
		String shipmentContainerizedFlag=eOutput.getAttribute("ShipmentContainerizedFlag");
		// Both conditions must match exactly: N for case content entry and 03 for the
		// containerized flag. Any other values skip both container queries and leave the container
		// attributes unset.
		if("N".equals(caseContentEntryRequired) && "03".equals(shipmentContainerizedFlag)){
			Element containerElement=SCXmlUtil.createDocument("Container").getDocumentElement();
			containerElement.setAttribute("ShipmentKey", eOutput.getAttribute("ShipmentKey"));
			Element totalContainerCountOutput=(Element) SCUIMashupHelper.invokeMashup("isf.receiving.getNumberOfReceivedContainers", containerElement, uiContext);
			if(totalContainerCountOutput!=null){
				SCXmlUtil.setAttribute(eOutput, "TotalNumberOfContainers",SCXmlUtil.getAttribute(totalContainerCountOutput,"TotalNumberOfRecords"));
			}
			// The second call reuses the same input with IsReceived set to Y. Its
			// TotalNumberOfRecords is stored as the received count, while the first call's count
			// is stored as the total.
			containerElement.setAttribute("IsReceived", "Y");
			Element totalReceivedContainerCountOutput=(Element) SCUIMashupHelper.invokeMashup("isf.receiving.getNumberOfReceivedContainers", containerElement, uiContext);
			if(totalReceivedContainerCountOutput!=null){
				SCXmlUtil.setAttribute(eOutput, "TotalNumberOfReceivedContainers",SCXmlUtil.getAttribute(totalReceivedContainerCountOutput,"TotalNumberOfRecords"));
			}
		}

		return eOutput;
	}
}
