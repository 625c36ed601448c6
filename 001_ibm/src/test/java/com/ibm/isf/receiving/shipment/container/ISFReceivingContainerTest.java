/*
 * Drives the container-receiving mashups, some under the isf.receivingcontainer prefix and some
 * under isf.receiving, all against the receivingcontainer answers. Most tests make one call and
 * check the attributes added to the answer. One test reads the call log to check the inputs passed
 * between the steps of receive-all, and two tests switch to another folder partway through. The
 * folder is reset before each test, so a switch made in one test never reaches the next.
 */
package com.ibm.isf.receiving.shipment.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.isf.ISFWeb;
import com.sterlingcommerce.baseutil.SCXmlUtil;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ISFReceivingContainerTest {

	/**
	 * Not every test uses this prefix; several call isf.receiving.* mashups directly, with the
	 * same answer folder.
	 */
	private static final String ID = "isf.receivingcontainer.";

	@BeforeEach
	void answers() throws Exception {
		ISFWeb.answers("receivingcontainer");
	}

	private static String at(Element el, String xpath) throws Exception {
		return SCXmlUtil.getXpathAttribute(el, xpath);
	}

	@Test
	void scannedContainerIsReceivedOrBelongsElsewhere() throws Exception {
		// Shipment SK1 is the container's own shipment, so the container is received as case C1.
		Element out = ISFWeb.mashup(ID + "translateBarCodeForContainerReceiving", "<BarCode BarCodeData='X' ShipmentKey='SK1' DocumentType='0005'/>");
		assertEquals("C1", at(out, "Receipt/@CaseId"));
		assertEquals("1400", at(out, "@ShipmentStatus"));
		// For SK2 the failure comes back as attributes on the returned element, not as a raised
		// error, so mashup is used here rather than errorCode.
		Element other = ISFWeb.mashup(ID + "translateBarCodeForContainerReceiving", "<BarCode BarCodeData='X' ShipmentKey='SK2'/>");
		assertEquals("ApiError_ContainerBelongsToDifferentShipment", at(other, "@ErrorCode"));
		// AdditionalData names the shipment the container really belongs to.
		assertEquals("SH1", at(other, "AdditionalData[@Name='ShipmentNo']/@Value"));
	}

	@Test
	void foundContainerIsReceivedWithDefaultDisposition() throws Exception {
		Element out = ISFWeb.mashup("isf.receiving.searchAndReceiveShipmentByContainer", "<Container ShipmentKey='SK1' DocumentType='0005' ContainerScm='C1'/>");
		assertEquals("true", at(out, "Container/@IsReceiptOpen"));
		assertEquals("C1", at(out, "Receipt/@CaseId"));
		// The input carries no disposition, so GOOD here is a default.
		assertEquals("GOOD", at(out, "Receipt/@DispositionCode"));
		assertEquals("1400", at(out, "@ShipmentStatus"));
	}

	@Test
	void shipmentContainersShowOpenReceiptAndType() throws Exception {
		Element out = ISFWeb.mashup("isf.receiving.getShipmentContainerList", "<Container ShipmentKey='SK1'/>");
		assertEquals("R1", at(out, "@OpenReceiptHeaderKey"));
		assertEquals("SH1", at(out, "@ShipmentNo"));
		// Only the first container is tied to open receipt R1 and is modifiable; the second is
		// not.
		assertEquals("true", at(out, "Container[1]/@isModifiable"));
		assertEquals("R1", at(out, "Container[1]/@receiptHeaderKey"));
		assertEquals("PICK", at(out, "Container[1]/@Type"));
		assertEquals("O1", at(out, "Container[1]/@AllOrders"));
		assertEquals("false", at(out, "Container[2]/@isModifiable"));
		assertEquals("INV", at(out, "Container[2]/@Type"));
	}

	@Test
	void notReceivedContainersCarryShipmentNumber() throws Exception {
		Element out = ISFWeb.mashup(ID + "getContainerNotReceivedListForShipment", "<Container IsReceived='N'/>");
		assertEquals("SK1", at(out, "@ShipmentKey"));
		assertEquals("SH1", at(out, "@ShipmentNo"));
		// every container received: the list is empty
		ISFWeb.answers("receivingcontainer/none");
		// The none folder is not restored, so this call must stay last. An empty list leaves
		// ShipmentKey off the root.
		assertFalse(ISFWeb.mashup(ID + "getContainerNotReceivedListForShipment", "<Containers/>").hasAttribute("ShipmentKey"));
	}

	@Test
	void containersToReceiveShowTypeOrdersAndOpenReceipt() throws Exception {
		Element out = ISFWeb.mashup("isf.receiving.ISFGetContainersToReceive", "<Container ShipmentKey='SK1'/>");
		assertEquals("Y", at(out, "@HasOpenReceipt"));
		assertEquals("2", at(out, "@TotalReceiptCount"));
		assertEquals("R1", at(out, "Container/@ReceiptHeaderKey"));
		assertEquals("MIXED", at(out, "Container/@Type"));
		assertEquals("O1", at(out, "Container/@AllOrders"));
		assertEquals("Toys", at(out, "Container/@AllDepartments"));
	}

	@Test
	void containerDetailShowsImageTypeVariationAndDepartments() throws Exception {
		Element out = ISFWeb.mashup(ID + "getContainerDetails", "<Container ShipmentContainerKey='SC1'/>");
		assertEquals("/img/I1.jpg", at(out, "ContainerDetails/ContainerDetail[1]/@ImageURL"));
		assertEquals("PICK", at(out, "ContainerDetails/ContainerDetail[1]/@Type"));
		assertEquals("M | None", at(out, "ContainerDetails/ContainerDetail[1]/ShipmentLine/@Variation"));
		assertEquals("INV", at(out, "ContainerDetails/ContainerDetail[2]/@Type"));
		// Both sides are compared as sets, because the order of the comma-separated departments is
		// not fixed. Repeated names also collapse.
		assertEquals(new HashSet<>(Arrays.asList("D1", "Toys")), new HashSet<>(Arrays.asList(at(out, "@AllDepartments").split(","))));
		assertEquals("SH1", at(out, "@ShipmentNo"));
	}

	@Test
	void receivingContainerDefaultsDocumentTypeAndDisposition() throws Exception {
		Element out = ISFWeb.mashup("isf.receiving.receiveContainer", "<Receipt ShipmentKey='SK1' ShipmentContainerKey='SC1' CaseId='C1'/>");
		assertEquals("0005", at(out, "@DocumentType"));
		assertEquals("GOOD", at(out, "@DispositionCode"));
		// The container key given on input is not kept on the result's root.
		assertFalse(out.hasAttribute("ShipmentContainerKey"));
		assertEquals("MIXED", at(out, "Containers/Container/@Type"));
		assertEquals("1400", at(out, "@ShipmentStatus"));
	}

	@Test
	void damagedContainerIsReceivedAgainAndRefreshed() throws Exception {
		Element out = ISFWeb.mashup(ID + "receiveDamagedContainer", "<Receipt ShipmentKey='SK1' ShipmentContainerKey='SC1' CaseId='C1' DispositionCode='DMG'/>");
		// The key given on input now appears on the Container child instead of the root.
		assertEquals("SC1", at(out, "Container/@ShipmentContainerKey"));
		assertFalse(out.hasAttribute("ShipmentContainerKey"));
		assertEquals("1400", at(out, "@ShipmentStatus"));
	}

	@Test
	void unreceivedContainerIsShownRefreshed() throws Exception {
		Element out = ISFWeb.mashup(ID + "unreceiveContainer", "<Receipt ShipmentKey='SK1' ShipmentContainerKey='SC1' CaseId='C1'/>");
		// Unlike the receive calls, the result root is the refreshed Container itself.
		assertEquals("Container", out.getNodeName());
		assertEquals("SC1", out.getAttribute("ShipmentContainerKey"));
	}

	@Test
	void receiveAllReceivesEachContainerByItsScm() throws Exception {
		ISFWeb.Logged call = ISFWeb.logged(ID + "containersListFullReceiving", "<Container ShipmentKey='SK1' DocumentType='0005' DefaultDispositionCode='GOOD' NoteText='All in'/>");
		assertEquals("SK1", call.output.getAttribute("ShipmentKey"));
		String calls = call.log;
		// This slice runs from the first mention of the receive step up to the change step, so the
		// check sees only the receive input. It relies on the receive step being logged first; if
		// either name is missing, indexOf gives -1 and substring throws.
		String receive = calls.substring(calls.indexOf("receiveOrderForFullReceiving"), calls.indexOf("changeShipmentForFullReceiving"));
		assertTrue(receive.contains("CaseId=\"C1\"") && receive.contains("Quantity=\"2.0\""), receive);
		// The note from the input must reach a later call, and the receipt must be closed
		// afterwards.
		assertTrue(calls.contains("NoteText=\"All in\"") && calls.contains("isf.receiving.closeReceipt"), calls);
	}

	@Test
	void openLinesAreListedWithTheOpenReceipt() throws Exception {
		Element out = ISFWeb.mashup(ID + "checkShipmentAndCloseReceipt", "<ShipmentLine ShipmentKey='SK1' DocumentType='0005'/>");
		assertEquals("1", at(out, "@TotalNumberOfRecords"));
		// The one open line still lacks 3 units, shown in decimal form.
		assertEquals("3.0", at(out, "ShipmentLine/@NotReceivedQty"));
		assertEquals("/img/I1.jpg", at(out, "ShipmentLine/@ImageURL"));
		assertEquals("R1", at(out, "Receipt/@ReceiptHeaderKey"));
	}

	@Test
	void receiptsCarryShipmentNumber() throws Exception {
		assertEquals("SH1", at(ISFWeb.mashup(ID + "getReceiptList", "<Receipt ShipmentKey='SK1'/>"), "@ShipmentNo"));
	}

	@Test
	void openReceiptContainersAreModifiable() throws Exception {
		Element out = ISFWeb.mashup(ID + "getContainerListForReceipt", "<ReceiptLine ReceiptHeaderKey='R1'/>");
		assertEquals("true", at(out, "Container[1]/@isModifiable"));
		assertEquals("false", at(out, "Container[2]/@isModifiable"));
		assertEquals("SH1", at(out, "@ShipmentNo"));
	}

	@Test
	void productReceiptMergesGoodAndDamagedLines() throws Exception {
		Element out = ISFWeb.mashup(ID + "getReceiptDetailsWithShipmentContentList", "<ReceiptLine ReceiptHeaderKey='R1' DocumentType='0005'/>");
		assertEquals("1", at(out, "ReceiptLines/@TotalNumberOfRecords"));
		// Two good units and one damaged unit of the same item merge into one line: 2.0 + 1.0 =
		// 3.0 received, hence one record.
		assertEquals("2.0", at(out, "ReceiptLines/ReceiptLine/@GoodReceivedQty"));
		assertEquals("1.0", at(out, "ReceiptLines/ReceiptLine/@DamagedReceivedQty"));
		assertEquals("3.0", at(out, "ReceiptLines/ReceiptLine/@ReceivedQuantity"));
		assertEquals("I1", at(out, "ReceiptLines/ReceiptLine/Item/@ItemID"));
		assertEquals("Products", at(out, "Receipt/@ShipmentContentType"));
		assertEquals("SH1", at(out, "Receipt/@ShipmentNo"));
	}
}
