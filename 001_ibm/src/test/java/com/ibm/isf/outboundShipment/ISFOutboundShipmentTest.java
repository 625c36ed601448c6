/*
 * Checks the outbound shipment mashups used for packing, pickup and the shipment summary, against
 * the outbound answer set or against outbound/unknown where a barcode or number must resolve to
 * nothing. Barcode mashups report what a value was translated to through BarCodeTranslatedEntity
 * and BarCodeTranslatedValue. Depending on the mashup, a miss comes back either as an ErrorCode
 * attribute on a normal output or as an Errors document read through ISFWeb.error. List mashups
 * are checked for derived attributes: line counts, quantity totals, image URLs, variations,
 * tracking URLs and weight units.
 */
package com.ibm.isf.outboundShipment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.isf.ISFWeb;
import com.sterlingcommerce.baseutil.SCXmlUtil;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ISFOutboundShipmentTest {

	private static String at(Element el, String xpath) {
		return SCXmlUtil.getXpathAttribute(el, xpath);
	}

	@Test
	void packScanOfAnOrderWithoutShipmentsSaysNoShipmentToPack() throws Exception {
		// Under outbound/unknown the order O1 has no shipment, so the pack scan returns normally
		// but carries ApiError_ShipmentNotFoundForItemPack on its output instead of failing.
		ISFWeb.answers("outbound/unknown");
		Element out = ISFWeb.mashup("isf.outboundshipment.translateBarcodeForPack", "<BarCode BarCodeData='O1'/>");
		assertEquals("ORDER", at(out, "@BarCodeTranslatedEntity"));
		assertEquals("O1", at(out, "@BarCodeTranslatedValue"));
		assertEquals("ApiError_ShipmentNotFoundForItemPack", at(out, "@ErrorCode"));
	}

	@Test
	void shipmentBarcodeListsEveryTranslatedShipment() throws Exception {
		ISFWeb.answers("outbound");
		Element out = ISFWeb.mashup("isf.outboundshipment.translateShipmentOrOrderBarcode", "<BarCode BarCodeData='S1'/>");
		assertEquals("SHIPMENT", at(out, "@BarCodeTranslatedEntity"));
		assertEquals("S1", at(out, "@BarCodeTranslatedValue"));
		// S1 translates to two shipments, and both are listed, S2 being the second.
		assertEquals("2", at(out, "Shipments/@TotalNumberOfRecords"));
		assertEquals("S2", at(out, "Shipments/Shipment[2]/@ShipmentNo"));
	}

	@Test
	void numberThatIsNoShipmentIsSearchedAsOrder() throws Exception {
		ISFWeb.answers("outbound");
		Element out = ISFWeb.mashup("isf.outboundshipment.getListOfShipmentsForShipmentOrOrderNo", "<Shipment ShipmentNo='O1'/>");
		// O1 is no shipment number, so the search falls back to orders and reports this through
		// SearchSource=ORDER; X9, matching neither, gives an Errors document.
		assertEquals("ORDER", at(out, "@SearchSource"));
		assertEquals("O1", at(out, "@SearchSourceValue"));
		assertEquals("S1", at(out, "Shipment/@ShipmentNo"));
		ISFWeb.answers("outbound/unknown");
		Element err = ISFWeb.error("isf.outboundshipment.getListOfShipmentsForShipmentOrOrderNo", "<Shipment ShipmentNo='X9'/>");
		assertEquals("ApiError_noShipmentOrderBarcodeTranslation", at(err, "Errors/Error/@ErrorCode"));
	}

	@Test
	void shipmentLinesShowImageVariationAndTotalQuantity() throws Exception {
		ISFWeb.answers("outbound");
		Element out = ISFWeb.mashup("isf.outboundshipment.getShipmentLineList", "<ShipmentLine ShipmentKey='SK1'/>");
		assertEquals("/img/I1.jpg", at(out, "ShipmentLine[1]/@ImageURL"));
		assertEquals("Red | None", at(out, "ShipmentLine[1]/@Variation"));
		assertEquals("3.5", at(out, "@TotalQuantity"));
	}

	@Test
	void pickupShipmentListCountsLinesWithoutBundlesAndShowsRecipient() throws Exception {
		ISFWeb.answers("outbound");
		Element out = ISFWeb.mashup("isf.outboundshipment.getShipmentList", "<Shipment ShipNode='Store1'/>");
		// TotalLines is 1 because bundle lines are not counted, and the recipient appears once as
		// PersonInfoMarkFor.
		assertEquals("1", at(out, "Output/Shipments/Shipment/@TotalLines"));
		assertEquals("Ann", at(out, "Output/Shipments/Shipment/PersonInfoMarkFor/@FirstName"));
		assertEquals(1, SCXmlUtil.getElements(out, "Output/Shipments/Shipment/PersonInfoMarkFor").size());
	}

	@Test
	void packingListCountsLinesAndTotalsQuantity() throws Exception {
		ISFWeb.answers("outbound");
		Element out = ISFWeb.mashup("isf.outboundshipment.getShipmentListForPacking", "<Shipment ShipNode='Store1'/>");
		assertEquals("1", at(out, "Output/Shipments/Shipment/@TotalLines"));
		assertEquals("3.5", at(out, "Output/Shipments/Shipment/ShipmentLines/@TotalQuantity"));
		assertEquals("Ann", at(out, "Output/Shipments/Shipment/PersonInfoMarkFor/@FirstName"));
	}

	@Test
	void shipmentReadyForPickupCanBeHandedOverButNotPacked() throws Exception {
		ISFWeb.answers("outbound");
		Element out = ISFWeb.mashup("isf.outboundshipment.validateShipmentForAllowedTransaction", "<Shipment ShipmentKey='SK1' Action='CustomerPick'/>");
		// A shipment ready for pickup passes CustomerPick with neither Error nor
		// AllowedTransactions in the output, while Pack is answered with an Error whose
		// description names the refused action.
		assertNull(SCXmlUtil.getChildElement(out, "Error"));
		assertNull(SCXmlUtil.getChildElement(out, "AllowedTransactions"));
		out = ISFWeb.mashup("isf.outboundshipment.validateShipmentForAllowedTransaction", "<Shipment ShipmentKey='SK1' Action='Pack'/>");
		assertEquals("InvalidTransactionAllowed_Pack", at(out, "Error/@ErrorDescription"));
	}

	@Test
	void summaryShowsCardAndListsCustomerWhoIsRecipientOnce() throws Exception {
		ISFWeb.answers("outbound");
		Element out = ISFWeb.mashup("isf.outboundshipment.getShipmentSummaryDetails", "<Shipment ShipmentKey='SK1'/>");
		assertEquals("Ann", at(out, "@FirstNameForDisplay"));
		assertEquals("1111", at(out, "@PaymentMethod"));
		assertEquals("Visa", at(out, "@CreditCardTypeDesc"));
		assertEquals(1, SCXmlUtil.getElements(out, "CustomerContacts/CustomerContact").size());
		assertEquals("CUSTOMER", at(out, "CustomerContacts/CustomerContact/@Type"));
	}

	@Test
	void summaryContainersGetTrackingUrlAndStoreWeightUnit() throws Exception {
		ISFWeb.answers("outbound");
		Element out = ISFWeb.mashup("isf.outboundshipment.getShipmentSummaryContainerList", "<Container ShipmentKey='SK1' isTrackingURLRequired='Yes'/>");
		// With isTrackingURLRequired=Yes the first container gets a built TrackingURL and the
		// second an empty one; the second also shows LBS as its weight unit, described as Pounds.
		assertEquals("http://track/T1", at(out, "Container[1]/@TrackingURL"));
		assertEquals("", at(out, "Container[2]/@TrackingURL"));
		assertEquals("LBS", at(out, "Container[2]/@ActualWeightUOM"));
		assertEquals("Pounds", at(out, "Container[2]/@UomDescription"));
	}
}
