/*
 * Drives the receiving home, tile, list, detail and blind-receiving mashups and asserts the
 * attributes they add to the answers. The helper is compares one XPath attribute and names that
 * XPath in any failure message. The helper error switches to the empty folder for a single call
 * and then back, so the calls after it in a test still get the normal answers.
 */
package com.ibm.isf.receiving.shipment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.isf.ISFWeb;
import com.sterlingcommerce.baseutil.SCXmlUtil;

import java.time.LocalDateTime;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.w3c.dom.Element;

/**
 * Receiving home, tiles, lists, shipment details and blind receiving. The translateBarCode calls
 * have no answer, so the stand-in echoes the input and the input carries the translation. The
 * folder receiving/none has no answers at all: every call echoes its input (an empty result).
 */
class ISFReceivingShipmentTest {

	/**
	 * Prefix joined to each mashup id below, e.g. M + "getShipmentListForReceiving".
	 */
	private static final String M = "isf.receiving.";

	@BeforeEach
	void answers() throws Exception {
		ISFWeb.answers("receiving");
	}

	/**
	 * Passing the XPath as the message makes a failure show which attribute differed, not only the
	 * two values.
	 */
	private static void is(String expected, Element el, String xpath) {
		assertEquals(expected, SCXmlUtil.getXpathAttribute(el, xpath), xpath);
	}

	private static void error(String code, String id, String input) throws Exception {
		ISFWeb.answers("receiving/none");
		is(code, ISFWeb.error(M + id, input), "Errors/Error/@ErrorCode");
		ISFWeb.answers("receiving");
	}

	@Test
	void productScanFindsReceivableShipmentWithCounts() throws Exception {
		Element out = ISFWeb.mashup(M + "translateBarCodeForShipmentReceiving", "<BarCode BarCodeData=\"I1\"><Translations><Translation>"
				+ "<ItemContextualInfo ItemID=\"I1\" InventoryUOM=\"EA\" Quantity=\"3\"/></Translation></Translations></BarCode>");
		is("PRODUCT", out, "@BarCodeTranslatedEntity");
		is("I1", out, "@BarCodeTranslatedValue");
		// The quantity comes from Quantity="3" in the input's ItemContextualInfo and is returned
		// in decimal form, "3.0".
		is("3.0", out, "@ProductQuantityToReceive");
		is("2", out, "@TotalShortDiscrepancyCount");
		is("3", out, "@TotalUnreceivedContainersCount");
		is("N", out, "Shipments/Shipment/@CaseContentEntryRequired");
		// With no answers, barcode X matches no shipment.
		error("ApiError_noShipmentBarcodeTranslation", "translateBarCodeForShipmentReceiving", "<BarCode BarCodeData=\"X\"/>");
	}

	@Test
	void shipmentSearchGivesOrdersCountsAndExpectedStatus() throws Exception {
		// The shipment list sits under an Output wrapper, so the XPath starts at Output/Shipments.
		Element s = SCXmlUtil.getXpathElement(ISFWeb.mashup(M + "getShipmentListForReceiving", "<Shipment/>"), "Output/Shipments/Shipment");
		// The shipment's order numbers are joined with ", ". The detail header below returns
		// "Multiple" in the same attribute instead.
		is("O1, O2", s, "@DisplayOrderNoDesc");
		is("2", s, "@TotalShortDiscrepancyCount");
		is("3", s, "@TotalUnreceivedContainersCount");
		is("Delayed", s, "@ExpectedStatus");
		is("N", s, "@CaseContentEntryRequired");
		// InvokedFromEntity="Package" takes the package path, so an unmatched number gives the
		// package error code rather than the shipment one.
		error("ApiError_noPackageBarcodeTranslation", "getShipmentListForReceiving", "<Shipment InvokedFromEntity=\"Package\" ShipmentNo=\"X\"/>");
	}

	@Test
	void orderScanGathersShipmentsOfEveryOrder() throws Exception {
		Element out = ISFWeb.mashup(M + "getReceivingShipmentListByOrderNo", "<Order OrderNo=\"O1\"/>");
		is("2", out, "Shipments/@TotalNumberOfRecords");
		is("2", out, "Shipments/Shipment[2]/@TotalShortDiscrepancyCount");
		error("ApiError_noShipmentBarcodeTranslation", "getReceivingShipmentListByOrderNo", "<Order OrderNo=\"X\"/>");
	}

	@Test
	void shipmentHeaderShowsReceiptAndContainerInfo() throws Exception {
		Element out = ISFWeb.mashup(M + "getShipmentDetailsForReceiving", "<Shipment ShipmentKey=\"S1\"/>");
		is("Multiple", out, "@DisplayOrderNoDesc");
		is("Y", out, "@ReceivingAllowed");
		is("N", out, "@ReceiptClosed");
		is("R2", out, "Receipt/@ReceiptHeaderKey");
		is("Y", out, "@HasOpenReceipt");
		is("R2", out, "@OpenReceiptHeaderKey");
		is("2", out, "@TotalReceiptCount");
		is("2", out, "@TotalShortDiscrepancyCount");
		is("3", out, "@TotalNumberOfContainers");
		is("3", out, "@TotalNumberOfReceivedContainers");
	}

	@Test
	void popoverShowsShortDiscrepancyCount() throws Exception {
		is("2", ISFWeb.mashup(M + "receivingShipmentPopoverDetails", "<Shipment ShipmentKey=\"S1\"/>"), "@TotalShortDiscrepancyCount");
	}

	@Test
	void tileCountFiltersByTheStateAsked() throws Exception {
		Element out = ISFWeb.mashup(M + "receivingShipmentCountsMashup", "<Shipment ShipmentState=\"INCOMING_THIS_WEEK\"/>");
		is("INCOMING_THIS_WEEK", out, "@ShipmentState");
		is("BETWEEN", out, "@ExpectedDeliveryDateQryType");
		// The week tile's range is asserted relative to its own start. For example, a From value
		// of 00:00:00 on day d must be paired with a To value of 23:59:59 on day d+6, that is,
		// From + 7 days − 1 second.
		assertEquals(LocalDateTime.parse(out.getAttribute("FromExpectedDeliveryDate")).plusDays(7).minusSeconds(1),
				LocalDateTime.parse(out.getAttribute("ToExpectedDeliveryDate")));
	}

	@Test
	void fixedTilesCountTheirOwnState() throws Exception {
		// Each row holds the mashup id suffix, the ShipmentState that tile sends, the XPath of its
		// query-type attribute and the type expected there. The two Received tiles put their
		// filter on different attributes: the receipt date, and the status-audit date.
		String[][] tiles = { { "Delayed", "INCOMING_DELAYED", "@ExpectedDeliveryDateQryType", "LT" },
				{ "Incoming", "INCOMING", "@ExpectedDeliveryDateQryType", "GT" },
				{ "IncomingToday", "INCOMING_TODAY", "@ExpectedDeliveryDateQryType", "BETWEEN" },
				{ "IncomingWeek", "INCOMING_THIS_WEEK", "@ExpectedDeliveryDateQryType", "BETWEEN" },
				{ "Received", "RECEIVED", "@ReceiptDateQryType", "LT" },
				{ "ReceivedToday", "RECEIVED_TODAY", "ShipmentStatusAudits/ShipmentStatusAudit/@NewStatusDateQryType", "BETWEEN" } };
		// Every tile is called with a bare <Shipment/>, so the state and query type must come from
		// the tile's own mashup, not from the input.
		for (String[] t : tiles) {
			Element out = ISFWeb.mashup(M + "receivingShipmentCountsMashup" + t[0], "<Shipment/>");
			is(t[1], out, "@ShipmentState");
			is(t[3], out, t[2]);
		}
	}

	/**
	 * The timeout is 30 seconds, after which the test fails even if its assertions would pass.
	 */
	@Test
	@Timeout(30)
	void receivedListShowsTrackingReceiptDateAndContainers() throws Exception {
		Element out = ISFWeb.mashup(M + "receivingShipmentListMashup", "<Shipment ShipmentState=\"RECEIVED\"><ComplexQuery/>"
				+ "<ShipmentStatusAudits><ShipmentStatusAudit NewStatus=\"1600\"/></ShipmentStatusAudits></Shipment>");
		is("RECEIVED", out, "@ShipmentState");
		Element s = SCXmlUtil.getXpathElement(out, "Output/Shipments/Shipment");
		// C1 and the pallet C3 share the URL u1, C2 has u2
		is("Multiple tracking numbers", s, "@TrackingNo");
		is("u1", s, "@TrackingNoUrl");
		is("true", s, "@CustomHasMultipleTrackingNos");
		is("2026-12-02T09:00:00", s, "@ReceivedShipmentDate");
		is("N", s, "@isShipmentReceived");
		is("2", s, "@TotalNumberOfContainers");
		is("1", s, "@TotalNumberOfReceivedContainers");
		is("2", s, "@TotalShortDiscrepancyCount");
		// the "Received" list's date filter: the range goes to the status audit, NewStatus still picks the date
		ISFWeb.Logged call = ISFWeb.logged(M + "receivingShipmentListMashup", "<Shipment ShipmentState=\"RECEIVED\" FromDate=\"2026-12-01T00:00:00\""
				+ " ToDate=\"2026-12-03T00:00:00\"><ComplexQuery/><ShipmentStatusAudits><ShipmentStatusAudit NewStatus=\"1600\" FromNewStatusDate=\"\"/>"
				+ "</ShipmentStatusAudits></Shipment>");
		is("2026-12-02T09:00:00", call.output, "Output/Shipments/Shipment/@ReceivedShipmentDate");
		// The whole log is passed as the message, so a failure shows every logged call.
		assertTrue(call.log.contains("NewStatusDateQryType=\"BETWEEN\""), call.log);
		// a receipt list (any root but Shipments) comes back too
		ISFWeb.answers("receiving/none");
		// This switch to the empty folder is not undone, so it must stay the test's last step.
		is("RECEIVED", ISFWeb.mashup(M + "receivingShipmentListMashup", "<Receipt ShipmentState=\"RECEIVED\"><ComplexQuery/></Receipt>"), "@ShipmentState");
	}

	@Test
	void blindScanReceivesOneUnitAtTheUsersStore() throws Exception {
		// Reused for the error case below. It has no Quantity, yet the receipt line below has
		// Quantity 1.
		String translation = "<Translations TotalNumberOfRecords=\"1\"><Translation><ItemContextualInfo ItemID=\"I1\" InventoryUOM=\"EA\"/></Translation></Translations>";
		Element out = ISFWeb.mashup(M + "scanItemForBlindReceiving", "<BarCode BarCodeData=\"I1\"><ShipmentContextualInfo OrderHeaderKey=\"OH1\" ShipmentKey=\"S1\""
				+ " DispositionCode=\"GOOD\"/>" + translation + "</BarCode>");
		is("Store1", out, "Receipt/@ReceivingNode");
		is("0005", out, "Receipt/@DocumentType");
		is("1", out, "Receipt/ReceiptLines/ReceiptLine/@Quantity");
		is("GOOD", out, "Receipt/ReceiptLines/ReceiptLine/@DispositionCode");
		is("OL1", out, "Receipt/ReceiptLines/ReceiptLine/@OrderLineKey");
		is("/img/I1.jpg", out, "OrderLine/ItemDetails/@ImageURL");
		// The same translation without ShipmentContextualInfo is rejected as invalid input. This
		// call still uses the receiving folder, not the empty one.
		is("ApiError_InvalidInput", ISFWeb.error(M + "scanItemForBlindReceiving", "<BarCode>" + translation + "</BarCode>"), "Errors/Error/@ErrorCode");
	}
}
