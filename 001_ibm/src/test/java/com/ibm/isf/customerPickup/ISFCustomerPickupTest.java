/*
 * Checks three customer pickup mashups against the outbound answer set: shipment lines gain an
 * image URL, a variation and a total quantity, the summary gains a display name, card details and
 * customer contacts, and a scanned item resolves to the matching lines of its shipment.
 */
package com.ibm.isf.customerPickup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.isf.ISFWeb;
import com.sterlingcommerce.baseutil.SCXmlUtil;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ISFCustomerPickupTest {

	private static String at(Element el, String xpath) {
		return SCXmlUtil.getXpathAttribute(el, xpath);
	}

	@Test
	void pickupLinesShowImageVariationAndTotalQuantity() throws Exception {
		ISFWeb.answers("outbound");
		Element out = ISFWeb.mashup("isf.customerpickup.getShipmentLineList", "<ShipmentLine ShipmentKey='SK1'/>");
		assertEquals("/img/I1.jpg", at(out, "ShipmentLine[1]/@ImageURL"));
		assertEquals("Red | None", at(out, "ShipmentLine[1]/@Variation"));
		// The line quantities add up as decimals, giving 3.5 for this shipment.
		assertEquals("3.5", at(out, "@TotalQuantity"));
	}

	@Test
	void pickupSummaryShowsCardAndListsCustomerWhoIsRecipientOnce() throws Exception {
		ISFWeb.answers("outbound");
		Element out = ISFWeb.mashup("isf.customerpickup.getShipmentSummary", "<Shipment ShipmentKey='SK1'/>");
		assertEquals("Ann", at(out, "@FirstNameForDisplay"));
		assertEquals("1111", at(out, "@PaymentMethod"));
		assertEquals("Visa", at(out, "@CreditCardTypeDesc"));
		// The customer is also the recipient, yet only one CustomerContact, of type CUSTOMER, is
		// listed.
		assertEquals(1, SCXmlUtil.getElements(out, "CustomerContacts/CustomerContact").size());
		assertEquals("CUSTOMER", at(out, "CustomerContacts/CustomerContact/@Type"));
	}

	@Test
	void scannedItemGivesItsLinesOfTheShipment() throws Exception {
		ISFWeb.answers("outbound");
		String scan = "<BarCode BarCodeData='I1'><ShipmentContextualInfo ShipmentKey='SK1'/></BarCode>";
		Element out = ISFWeb.mashup("isf.customerpickup.translateBarcode", scan);
		assertEquals("I1", at(out, "ShipmentLines/ShipmentLine[1]/@ItemID"));
		// Under outbound/unknown the same scan finds nothing, and the mashup answers with an
		// Errors document carrying YCD00063.
		ISFWeb.answers("outbound/unknown");
		assertEquals("YCD00063", at(ISFWeb.error("isf.customerpickup.translateBarcode", scan), "Errors/Error/@ErrorCode"));
	}
}
