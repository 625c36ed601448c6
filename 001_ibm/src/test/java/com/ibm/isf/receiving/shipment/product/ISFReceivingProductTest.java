/*
 * Drives the product-receiving mashups and checks both their output and the calls logged under
 * them. The helper log runs a mashup, stores its output in the static field out and returns the
 * log text. The helper at reads from that stored output, so in every test a call to log must come
 * before any call to at. Calls made through ISFWeb.errorCode do not touch out, so at still reads
 * the last logged call.
 */
package com.ibm.isf.receiving.shipment.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.isf.ISFWeb;
import com.sterlingcommerce.baseutil.SCXmlUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ISFReceivingProductTest {

	private static final String P = "isf.receivingproduct.";

	/**
	 * The exact log line written when the default disposition rule is looked up for document type
	 * 0005.
	 */
	private static final String RULE = "getDefaultDispositionCode (getRuleDetails) input: <Rules DocumentType=\"0005\"/>";

	/**
	 * Static, so it keeps the previous test's output until the next log call replaces it.
	 */
	private static Element out;

	@BeforeEach
	void answers() throws Exception {
		ISFWeb.answers("receivingproduct");
	}

	private static String at(String xpath) {
		return SCXmlUtil.getXpathAttribute(out, xpath);
	}

	/** Calls the mashup; the output is kept in out, and what the stand-ins logged is returned. */
	private static String log(String id, String input) throws Exception {
		ISFWeb.Logged call = ISFWeb.logged(id, input);
		out = call.output;
		return call.log;
	}

	@Test
	void productListShowsOverageVariationAndOpenReceipt() throws Exception {
		log("isf.receiving.getShipmentProductList", "<ShipmentLines><ShipmentLine ShipmentKey='SH1' Quantity='2' ReceivedQuantity='3'><OrderLine><ItemDetails>"
				+ "<PrimaryInformation ImageLocation='/img' ImageID='p1.jpg'/><ClassificationCodes Model='M1'/></ItemDetails></OrderLine></ShipmentLine>"
				+ "<ShipmentLine Quantity='5' ReceivedQuantity='1'/></ShipmentLines>");
		assertEquals("1.0", at("ShipmentLine[1]/@OverageQuantity"));
		assertEquals("0", at("ShipmentLine[2]/@OverageQuantity"));
		assertEquals("false", at("ShipmentLine[2]/@IsFullyReceived"));
		// The variation values are not in the input.
		assertEquals("Red | 32", at("ShipmentLine[1]/@Variation"));
		// The image URL is built from ImageLocation + "/" + ImageID, giving /img/p1.jpg.
		assertEquals("/img/p1.jpg", at("ShipmentLine[1]/@ImageURL"));
		assertEquals("SN1", at("@ShipmentNo"));
		assertEquals("R1", at("@OpenReceiptHeaderKey"));
		assertEquals("2", at("@TotalReceiptCount"));
	}

	@Test
	void productScanReceivesTheTranslatedQuantity() throws Exception {
		String scan = "<BarCode BarCodeData='P1' ShipmentKey='SH1' DocumentType='0005'><Translations><Translation>"
				+ "<ItemContextualInfo ItemID='P1' InventoryUOM='EA' Quantity='4'/><ContextualInfo EnterpriseCode='ENT'/></Translation></Translations></BarCode>";
		log(P + "translateBarCodeForProductReceiving", scan);
		// The received quantity is the translation's Quantity='4'.
		assertEquals("4.0", at("Receipt/ReceiptLines/ReceiptLine/@Quantity"));
		assertEquals("GOOD", at("Receipt/ReceiptLines/ReceiptLine/@DispositionCode"));
		assertEquals("1400", at("@ShipmentStatus"));
		assertEquals("ApiError_NoProductBarcodeTranslation", ISFWeb.errorCode(P + "translateBarCodeForProductReceiving", "<BarCode BarCodeData='X'/>"));
	}

	/**
	 * Shared by the two overage tests, both with IsOverage='true' and one unit of P1.
	 */
	private static final String RECEIVE = "<Receipt ShipmentKey='SH1' DocumentType='0005' IsOverage='true'><ReceiptLines><ReceiptLine ItemID='P1' UnitOfMeasure='EA' Quantity='1'/>"
			+ "</ReceiptLines><ShipmentLine ShipmentLineKey='L1'/></Receipt>";

	@Test
	void overageReceiveReturnsTheItemsMergedReceiptLines() throws Exception {
		// Both the rule lookup and the merged result are checked: 3 good and 1 damaged for the
		// item.
		assertTrue(log("isf.receiving.receiveShipmentLine", RECEIVE).contains(RULE));
		assertEquals("1400", at("@ShipmentStatus"));
		assertEquals("3.0", at("ReceiptLine/@GoodReceivedQty"));
		assertEquals("1.0", at("ReceiptLine/@DamagedReceivedQty"));
		// The merged ReceiptLine sits directly under the root, with no ReceiptLines wrapper.
		assertEquals(null, SCXmlUtil.getChildElement(out, "ReceiptLines"));
	}

	@Test
	void damagedOverageReceiveMergesWithTheShipmentsDocumentType() throws Exception {
		assertTrue(log(P + "receiveDamagedShipmentLine", RECEIVE).contains(RULE));
		// The damaged variant returns the item's merged total, 4.0, and drops the ShipmentLine
		// from the result.
		assertEquals("4.0", at("ReceiptLine/@ReceivedQuantity"));
		assertEquals(null, SCXmlUtil.getChildElement(out, "ShipmentLine"));
	}

	/**
	 * Builds an unreceive request for item P1 on receipt R1, with the quantity and any extra root
	 * attributes filled in.
	 */
	private static String unreceive(String qty, String attrs) {
		return "<Receipt " + attrs + "><ShipmentLine ShipmentLineKey='L1' DocumentType='0005'/><UnReceiveReceiptLine UnreceiveQuantity='" + qty
				+ "' ReceiptHeaderKey='R1' ItemID='P1' UnitOfMeasure='EA'/></Receipt>";
	}

	@Test
	void unreceiveSpreadsOverTheSmallestLinesFirst() throws Exception {
		log(P + "unreceiveShipmentLine", unreceive("2", ""));
		assertEquals("K2", at("ReceiptLines/ReceiptLine[1]/@ReceiptLineKey"));
		assertEquals("Y", at("ReceiptLines/ReceiptLine[1]/@UnreceiveEntireLine"));
		// Of the 2 units to unreceive, line K2 is taken whole and the next line gives 1.0, so K2
		// held 2 − 1 = 1 unit.
		assertEquals("1.0", at("ReceiptLines/ReceiptLine[2]/@UnreceiveQuantity"));
		// A quantity of zero is refused with this exact code, as written.
		assertEquals("apierror_UnreceiveQuantiy is zero(0)", ISFWeb.errorCode(P + "unreceiveShipmentLine", unreceive("0", "")));
	}

	@Test
	void damagedUnreceiveOnOverageReturnsTheMergedLine() throws Exception {
		log(P + "unReceiveDamagedShipmentLine", unreceive("1", "IsOverage='true' ReturnUpdatedShipmentLine='Y'"));
		assertEquals("R1", at("@ReceiptHeaderKey"));
		assertEquals("1.0", at("ReceiptLine/@DamagedReceivedQty"));
		assertEquals("apierror_UnreceiveQuantiy is zero(0)", ISFWeb.errorCode(P + "unReceiveDamagedShipmentLine", unreceive("0", "")));
	}

	@Test
	void serialScanUnreceivesItsLineOfThisReceipt() throws Exception {
		String scan = "<BarCode BarCodeData='S1' ReceiptHeaderKey='R%s'><Translations><Translation><ItemContextualInfo><SIMSerialDetail serialNo='S1'/>"
				+ "</ItemContextualInfo></Translation></Translations></BarCode>";
		// The %s fills in the receipt number. R1 is the receipt that holds serial S1; R9 is some
		// other receipt.
		String log = log(P + "translateBarCodeForProductUnReceiving", String.format(scan, "1"));
		// The serial maps to receipt line K1 of R1, which is then unreceived.
		assertTrue(log.contains("unreceiveSerializedShipmentLine (unreceiveOrder) input: <Receipt ReceiptHeaderKey=\"R1\"><ReceiptLines><ReceiptLine ReceiptLineKey=\"K1\""), log);
		assertEquals("ApiError_ProductReceivedInAnotherReceipt", ISFWeb.errorCode(P + "translateBarCodeForProductUnReceiving", String.format(scan, "9")));
	}

	@Test
	void overageScreenMergesTheOpenReceiptsLinesPerItem() throws Exception {
		assertTrue(log(P + "getReceiptLineListForOverage", "<ReceiptLine ShipmentKey='SH1'/>").contains(RULE));
		assertEquals("1", at("@TotalNumberOfRecords"));
		assertEquals("3.0", at("ReceiptLine/@GoodReceivedQty"));
		assertEquals("1.0", at("ReceiptLine/@DamagedReceivedQty"));
		assertEquals("/img/p1.jpg", at("ReceiptLine/Item/@ImageURL"));
	}

	@Test
	void receiveAllReceivesWhatIsLeftAndAddsTheNote() throws Exception {
		// Line P1 expects 5 and has received 2, so 5 − 2 = 3.0 remains to receive. UnitOfMeasure
		// is empty because the input gives none.
		String log = log(P + "getLinesForFullReceiving", "<ShipmentLines ShipmentKey='SH1' DispositionCode='GOOD' DocumentType='0005' NoteText='All in'>"
				+ "<ShipmentLine ItemID='P1' ShipmentLineKey='L1' Quantity='5' ReceivedQuantity='2'/><ShipmentLine ItemID='P2' Quantity='1'>"
				+ "<ShipmentTagSerials><ShipmentTagSerial SerialNo='S1'/></ShipmentTagSerials></ShipmentLine></ShipmentLines>");
		// The ReceiptLines block closes right after P1's line, so P2, the line with a tag serial,
		// is not in that block.
		assertTrue(log.contains("<ReceiptLines><ReceiptLine DispositionCode=\"GOOD\" ItemID=\"P1\" Quantity=\"3.0\" ShipmentLineKey=\"L1\" UnitOfMeasure=\"\"/></ReceiptLines>"), log);
		assertTrue(log.contains("<Note NoteText=\"All in\"/>"), log);
		assertEquals("SH1", at("@ShipmentKey"));
	}
}
