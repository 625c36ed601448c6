/*
 * Resolves a barcode translation result to one transfer order. The base output may report at most
 * one translation and must contain at least one Translation element. The OrderNo from that
 * element's OrderContextualInfo feeds the isf.transferOrder.getTransferOrderDetails mashup, and
 * the single Order it returns is imported back into that OrderContextualInfo. Each failed check
 * raises an SCUIMashupException carrying an error key instead of returning output.
 */
package com.ibm.isf.transferOrder;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIMashupException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetTransferOrderList extends ISFBaseMashup {
	
	private static YFCLogCategory logger = YFCLogCategory.instance(ISFGetTransferOrderList.class.getName());

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
        
		if (logger.isVerboseEnabled())
			logger.verbose("ISFGetTransferOrderList:: Initial eOutput: " + SCXmlUtil.getString(eOutput));
		
		//Get the TotalNumberOfRecords 
		int noOftranslations=Integer.parseInt(SCXmlUtil.getAttribute(SCXmlUtil.getChildElement(eOutput,"Translations"), "TotalNumberOfRecords"));

		//Check if the translations output has more than one translations
		if(noOftranslations>1)
			throw new SCUIMashupException("ApiError_multipleBarcodeTranslation");
		
		// getElementsByTagName searches the whole output tree, so a Translation at any depth
		// counts, and only the first match is used.
		NodeList translationList = outEl.getElementsByTagName("Translation");
		if (translationList.getLength() == 0)
			throw new SCUIMashupException("ApiError_invalidOrder");
		
		//Get the orderConextualInfo Element
		Element orderContextualInfo=SCXmlUtil.getChildElement((Element) translationList.item(0),"OrderContextualInfo");
		
		
		//Get the attribute value for OrderNo
		String orderNo = SCXmlUtil.getAttribute(orderContextualInfo, "OrderNo");
		// A new Order document holding only OrderNo serves as the input for the details mashup.
		Document docInput = SCXmlUtil.createDocument("Order");
		Element orderElem = docInput.getDocumentElement();
		SCXmlUtil.setAttribute(orderElem, "OrderNo", orderNo);
		
		//Check transfer order details
		Element eOrderDetails =  (Element)SCUIMashupHelper.invokeMashup("isf.transferOrder.getTransferOrderDetails", orderElem, uiContext);
		// The order count must be exactly one: for example, TotalNumberOfRecords of 0 or 2 both
		// throw ApiError_invalidOrder, and only 1 imports the order.
		int noOfOrders = SCXmlUtil.getIntAttribute(eOrderDetails, "TotalNumberOfRecords");
		
		if (noOfOrders == 1){
		Element orderElement = SCXmlUtil.getChildElement(eOrderDetails,"Order");
			
		//Import Order Details
		SCXmlUtil.importElement(orderContextualInfo, orderElement);}
		else throw new SCUIMashupException("ApiError_invalidOrder");
		
		// The import changes an element that is part of the output, so the returned element
		// carries the order details.
		return eOutput;
	}

}
