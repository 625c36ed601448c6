/*
 * Enriches a shipment-details output for display. It appends a CustomerContacts element, adds the
 * bill-to address as a CUSTOMER contact, and then walks the shipment lines. The first order line
 * with a keyed PersonInfoMarkFor supplies the display name, email and phone and is added as a
 * RECIPIENT contact. A credit card from the first order that has one is stamped as the payment
 * method. Until a recipient is found, each line falls back to the bill-to address for the display
 * fields. uniqueContactList keeps the same PersonInfoKey from being added twice, and
 * stampContactDetails builds each contact entry.
 */
package com.ibm.isf.outboundShipment.summary;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Mashup  to fetch the payment details from the order and stamp it to the shipment output.
 * Added additional attributes to display required fields in Shipment Summary page. 
 */
public class ISFShipmentSummaryGetShipmentDetails extends ISFBaseMashup  {

	/**
	 * Set  PaymentMethod, CreditCardTypeDesc and BillToAddress information's attributes . 
	 */
	@Override
	public Element massageOutput(Element outEl,	SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element eShipmentLines = SCXmlUtil.getChildElement(outEl, "ShipmentLines");
		List<Element> shipmentLines = SCXmlUtil.getChildrenList(eShipmentLines);
		// These flags carry state across lines, so once a recipient or card has been taken, later
		// lines cannot replace it.
		boolean paymentMethodSet = false;
		boolean readFromPersonInfoMarkForElement=false;
		// For example, if the bill-to and mark-for share a PersonInfoKey, only the CUSTOMER entry
		// is written.
		ArrayList<String> uniqueContactList = new ArrayList<String>();
		
		// This is created up front, so the output carries a CustomerContacts element even when no
		// contact qualifies.
		Element customerContacts = SCXmlUtil.createChild(outEl, "CustomerContacts");

		Element oBillToAddress = SCXmlUtil.getChildElement(outEl, "BillToAddress");
		String oPersonInfoKey = SCXmlUtil.getAttribute(oBillToAddress, "PersonInfoKey");
		// The bill-to contact is handled first, so it claims its key as CUSTOMER before any
		// recipient is checked.
		if(!SCUtil.isVoid(oBillToAddress) && !SCUtil.isVoid(oPersonInfoKey) && !uniqueContactList.contains(oPersonInfoKey))
		{
			stampContactDetails(outEl, customerContacts, oBillToAddress, oPersonInfoKey, "CUSTOMER");
			uniqueContactList.add(oPersonInfoKey);
		}

		if (shipmentLines != null && shipmentLines.size() > 0) { 
			for (Element shipmentLine : shipmentLines) {
				// Getting recipient details and setting it as delivery details if available
				Element eOrderLine = SCXmlUtil.getChildElement(shipmentLine, "OrderLine");
				// Once a recipient has been read, later lines skip the mark-for lookup entirely.
				if(!readFromPersonInfoMarkForElement && !SCUtil.isVoid(eOrderLine)){
				Element ePersonInfoMarkFor = SCXmlUtil.getChildElement(eOrderLine, "PersonInfoMarkFor");
				if(!SCUtil.isVoid(ePersonInfoMarkFor)){
					String sPersonInfoKey = SCXmlUtil.getAttribute(ePersonInfoMarkFor, "PersonInfoKey");
					// This checks only for null, so an order line whose mark-for has any key value
					// becomes the recipient and overwrites display fields written earlier.
					if(sPersonInfoKey != null){
						outEl.setAttribute("FirstNameForDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor, "FirstName"));
						outEl.setAttribute("LastNameForDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor, "LastName"));
						outEl.setAttribute("EmailForDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor, "EMailID"));
						outEl.setAttribute("DayPhoneForDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor, "DayPhone"));
						// Setting this flag also stops the bill-to fallback below for this line
						// and every later one.
						readFromPersonInfoMarkForElement = true;
						if (!uniqueContactList.contains(sPersonInfoKey)) {
							uniqueContactList.add(sPersonInfoKey);
							stampContactDetails(outEl, customerContacts, ePersonInfoMarkFor, sPersonInfoKey, "RECIPIENT");
						}
					}
					
				}
			}
				Element eOrder = SCXmlUtil.getChildElement(shipmentLine, "Order");
				if(!SCUtil.isVoid(eOrder)){
					Element ePaymentMethods = SCXmlUtil.getChildElement(eOrder, "PaymentMethods");
					List<Element> paymentMethods = SCXmlUtil.getChildrenList(ePaymentMethods);
		
					// paymentMethodSet stops later orders from being scanned, but inside one order
					// every matching card overwrites the last. For example, cards A then B give
					// PaymentMethod B.
					if(!paymentMethodSet && paymentMethods != null && paymentMethods.size() > 0) {		
						for (Element paymentMethod : paymentMethods) {
							String sPaymentTypeGroup = SCXmlUtil.getAttribute(paymentMethod, "PaymentType");
							if("CREDIT_CARD".equals(sPaymentTypeGroup)) {
								String sCreditCardNo = SCXmlUtil.getAttribute(paymentMethod, "DisplayCreditCardNo");
								String sCreditCardTypeDesc = SCXmlUtil.getAttribute(paymentMethod, "CreditCardTypeDesc");
								if(sCreditCardNo != null) {
									outEl.setAttribute("PaymentMethod", sCreditCardNo);
									outEl.setAttribute("CreditCardTypeDesc", sCreditCardTypeDesc);
									paymentMethodSet = true;
								}
							}
						}
					}
				}
				
				if(!readFromPersonInfoMarkForElement){
					Element eBillToAddress = SCXmlUtil.getChildElement(outEl, "BillToAddress");
					if(!SCUtil.isVoid(eBillToAddress)){
						outEl.setAttribute("FirstNameForDisplay", SCXmlUtil.getAttribute(eBillToAddress, "FirstName"));
						outEl.setAttribute("LastNameForDisplay", SCXmlUtil.getAttribute(eBillToAddress, "LastName"));
						outEl.setAttribute("EmailForDisplay", SCXmlUtil.getAttribute(eBillToAddress, "EMailID"));
						outEl.setAttribute("DayPhoneForDisplay", SCXmlUtil.getAttribute(eBillToAddress, "DayPhone"));
					}
				}	
			}
			
		}
		
		return outEl;
	}
	
	/**
	 * Copies the address attributes onto a new CustomerContact, renaming EMailID to Email, and
	 * tags it with the key and type passed in.
	 */
	private void stampContactDetails(Element outEl, Element customerContacts, Element addressElem, String oPersonInfoKey, String type)
	{
		Element customerContact = SCXmlUtil.createDocument("CustomerContact").getDocumentElement();
		customerContact.setAttribute("FirstName", SCXmlUtil.getAttribute(addressElem, "FirstName"));
		customerContact.setAttribute("LastName", SCXmlUtil.getAttribute(addressElem, "LastName"));
		customerContact.setAttribute("Email", SCXmlUtil.getAttribute(addressElem, "EMailID"));
		customerContact.setAttribute("DayPhone", SCXmlUtil.getAttribute(addressElem, "DayPhone"));
		customerContact.setAttribute("PersonInfoKey", oPersonInfoKey);
		customerContact.setAttribute("Type", type);
		customerContact.setAttribute("AddressLine1", SCXmlUtil.getAttribute(addressElem, "AddressLine1"));
		customerContact.setAttribute("AddressLine2", SCXmlUtil.getAttribute(addressElem, "AddressLine2"));
		customerContact.setAttribute("City", SCXmlUtil.getAttribute(addressElem, "City"));
		customerContact.setAttribute("Country",	SCXmlUtil.getAttribute(addressElem, "Country"));
		customerContact.setAttribute("ZipCode",	SCXmlUtil.getAttribute(addressElem, "ZipCode"));	
		customerContact.setAttribute("DayFaxNo",	SCXmlUtil.getAttribute(addressElem, "DayFaxNo"));
		customerContact.setAttribute("EveningFaxNo", SCXmlUtil.getAttribute(addressElem, "EveningFaxNo"));
		customerContact.setAttribute("EveningPhone", SCXmlUtil.getAttribute(addressElem, "EveningPhone"));
		customerContact.setAttribute("MobilePhone",	SCXmlUtil.getAttribute(addressElem, "MobilePhone"));
		customerContact.setAttribute("State", SCXmlUtil.getAttribute(addressElem, "State"));
		customerContact.setAttribute("IsCommercialAddress", SCXmlUtil.getAttribute(addressElem, "IsCommercialAddress"));
		
		// The contact was built in its own document, so it has to be imported before it can sit
		// under customerContacts.
		SCXmlUtil.importElement(customerContacts, customerContact);		
	}
}
