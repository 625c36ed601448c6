/*
 * Enriches a shipment summary for display. It builds a CustomerContacts list that starts with the
 * shipment bill-to address, typed CUSTOMER, and then adds the first line's mark-for person, typed
 * RECIPIENT, skipping any PersonInfoKey already listed. The same mark-for person supplies the
 * name, email and phone ForDisplay attributes on the shipment, with the bill-to address as the
 * fallback. The masked credit card number and card type come from the first line whose order has a
 * credit card payment with a number.
 */
package com.ibm.isf.customerPickup;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class ISFShipmentSummary extends ISFBaseMashup {

	private static final String PICK_DELIVERY_METHOD = "PICK";
	private static final String SHIP_DELIVERY_METHOD = "SHP";
	Element timeThresholdCodeListForPick = null;
	Element timeThresholdCodeListForShip = null;

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Once a keyed mark-for person is found, later lines no longer touch the display fields or
		// add recipients.
		boolean readFromPersonInfoMarkForElement = false;

		Element eShipmentLines = SCXmlUtil.getChildElement(outEl, "ShipmentLines");
		List<Element> shipmentLines = SCXmlUtil.getChildrenList(eShipmentLines);

		boolean paymentMethodSet = false;
		boolean pick = false;
		boolean shipInPick = false;
		Element commonCodeSLAListOutput = null;
		String deliveryMethodForShipment = SCXmlUtil.getAttribute(outEl, "DeliveryMethod");

		// Holds the PersonInfoKeys already written, so a person who is both bill-to and mark-for
		// appears once.
		ArrayList<String> uniqueContactList = new ArrayList<String>();
		// The element is created even when no contact qualifies, so the output can carry an empty
		// CustomerContacts.
		Element customerContacts = SCXmlUtil.createChild(outEl, "CustomerContacts");

		Element oBillToAddress = SCXmlUtil.getChildElement(outEl, "BillToAddress");
		String oPersonInfoKey = SCXmlUtil.getAttribute(oBillToAddress, "PersonInfoKey");

		// Add shipment level Bill to address as the first customer contact
		if(!SCUtil.isVoid(oBillToAddress) && !SCUtil.isVoid(oPersonInfoKey) && !uniqueContactList.contains(oPersonInfoKey)) {
			stampContactDetails(outEl, customerContacts, oBillToAddress, oPersonInfoKey, "CUSTOMER");
			uniqueContactList.add(oPersonInfoKey);
		}

		// With no shipment lines, none of the ForDisplay attributes are set, not even from the
		// bill-to address.
		if (shipmentLines != null && shipmentLines.size() > 0) {
			for (Element shipmentLine : shipmentLines) {

				// Display customer information
				Element eOrderLine = SCXmlUtil.getChildElement(shipmentLine, "OrderLine");
				if (!readFromPersonInfoMarkForElement && !SCUtil.isVoid(eOrderLine)) {
					Element ePersonInfoMarkFor = SCXmlUtil.getChildElement(eOrderLine, "PersonInfoMarkFor");
					if (!SCUtil.isVoid(ePersonInfoMarkFor)) {
						String sPersonInfoKey = SCXmlUtil.getAttribute(ePersonInfoMarkFor, "PersonInfoKey");
						if (sPersonInfoKey != null) {
							outEl.setAttribute("FirstNameForDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor, "FirstName"));
							outEl.setAttribute("LastNameForDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor, "LastName"));
							outEl.setAttribute("EmailForDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor, "EMailID"));
							outEl.setAttribute("DayPhoneForDisplay", SCXmlUtil.getAttribute(ePersonInfoMarkFor, "DayPhone"));
							readFromPersonInfoMarkForElement = true;
							// A recipient already listed as the bill-to contact is not added
							// again, but the display fields still come from the mark-for element.
							if (!uniqueContactList.contains(sPersonInfoKey)) {
								uniqueContactList.add(sPersonInfoKey);
								stampContactDetails(outEl, customerContacts, ePersonInfoMarkFor, sPersonInfoKey, "RECIPIENT");
							}
						}
					}
				}

				// Displaying credit card details
				Element eOrder = SCXmlUtil.getChildElement(shipmentLine, "Order");
				if (!SCUtil.isVoid(eOrder)) {
					Element ePaymentMethods = SCXmlUtil.getChildElement(eOrder, "PaymentMethods");
					List<Element> paymentMethods = SCXmlUtil.getChildrenList(ePaymentMethods);
					// After one order yields a card, orders on later lines are skipped.
					if (!paymentMethodSet && (paymentMethods != null && paymentMethods.size() > 0)) {
						// The loop does not stop at a match, so when one order lists several
						// credit cards with numbers, the last one wins.
						for (Element paymentMethod : paymentMethods) {
							String sPaymentTypeGroup = SCXmlUtil.getAttribute(paymentMethod, "PaymentType");

							if ("CREDIT_CARD".equals(sPaymentTypeGroup)) {
								String sCreditCardNo = SCXmlUtil.getAttribute(paymentMethod, "DisplayCreditCardNo");
								String sCreditCardTypeDesc = SCXmlUtil.getAttribute(paymentMethod, "CreditCardTypeDesc");
								if (sCreditCardNo != null) {
									outEl.setAttribute("PaymentMethod", sCreditCardNo);
									outEl.setAttribute("CreditCardTypeDesc", sCreditCardTypeDesc);
									paymentMethodSet = true;
								}
							}
						}
					}
				}

				if (!readFromPersonInfoMarkForElement) {
					// Displaying bill to address
					Element eBillToAddress = SCXmlUtil.getChildElement(outEl, "BillToAddress");
					if (!SCUtil.isVoid(eBillToAddress)) {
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




	/*
	 * This will collect contact details and will stamp it to output
	 * */
	private void stampContactDetails(Element outEl, Element  customerContacts, Element addressElem, String oPersonInfoKey, String type){
		// The contact is built in its own document and copies the name, phone, fax, address and
		// commercial-address attributes, plus the key and the type label.
		Element customerContact = SCXmlUtil.createDocument("CustomerContact").getDocumentElement();
		customerContact.setAttribute("FirstName", SCXmlUtil.getAttribute(addressElem, "FirstName"));
		customerContact.setAttribute("LastName", SCXmlUtil.getAttribute(addressElem, "LastName"));
		customerContact.setAttribute("Email", SCXmlUtil.getAttribute(addressElem, "EMailID"));
		customerContact.setAttribute("DayPhone", SCXmlUtil.getAttribute(addressElem, "DayPhone"));
		customerContact.setAttribute("PersonInfoKey", oPersonInfoKey);
		customerContact.setAttribute("Type", type);

		//Add remaining contact details
		customerContact.setAttribute("AddressLine1", SCXmlUtil.getAttribute(addressElem, "AddressLine1"));
		customerContact.setAttribute("AddressLine2", SCXmlUtil.getAttribute(addressElem, "AddressLine2"));
		customerContact.setAttribute("City", SCXmlUtil.getAttribute(addressElem, "City"));
		customerContact.setAttribute("Country", SCXmlUtil.getAttribute(addressElem, "Country"));
		customerContact.setAttribute("ZipCode", SCXmlUtil.getAttribute(addressElem, "ZipCode"));
		customerContact.setAttribute("DayFaxNo", SCXmlUtil.getAttribute(addressElem, "DayFaxNo"));
		customerContact.setAttribute("EveningFaxNo", SCXmlUtil.getAttribute(addressElem, "EveningFaxNo"));
		customerContact.setAttribute("EveningPhone", SCXmlUtil.getAttribute(addressElem, "EveningPhone"));
		customerContact.setAttribute("MobilePhone", SCXmlUtil.getAttribute(addressElem, "MobilePhone"));
		customerContact.setAttribute("State", SCXmlUtil.getAttribute(addressElem, "State"));

		customerContact.setAttribute("IsCommercialAddress", SCXmlUtil.getAttribute(addressElem, "IsCommercialAddress"));

		// Importing is needed because customerContact belongs to a different document than
		// customerContacts.
		SCXmlUtil.importElement(customerContacts, customerContact);
	}


}
