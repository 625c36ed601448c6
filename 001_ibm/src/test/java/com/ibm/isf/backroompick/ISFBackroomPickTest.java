package com.ibm.isf.backroompick;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.isf.ISFWeb;
import com.sterlingcommerce.baseutil.SCXmlUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * There are no barcode translation answers: the order-management stand-in echoes the scan, so each
 * scan carries its own translation (none: not translated). What a job writes, where its output does
 * not show it, is read from the calls the stand-ins log.
 */
class ISFBackroomPickTest {

	/**
	 * A staging location id of exactly 40 characters: 6 for STAGE-, three times 11 for the digit
	 * groups with their dashes, and 1 for the last 0. It is used to check that the whole id comes
	 * back as the shipment's HoldLocation.
	 */
	private static final String LOC40 = "STAGE-0123456789-0123456789-0123456789-0";

	/**
	 * Set by log and read by the test that called it. A failing mashup throws inside logged before
	 * the assignment, so the field then keeps the previous call's output.
	 */
	private static Element output;

	/**
	 * Runs before every test, so a test that switches folders, as the transfer-order test does,
	 * does not carry that folder into the next test.
	 */
	@BeforeEach
	void answers() throws Exception {
		ISFWeb.answers("backroompick");
	}

	/** What the stand-ins log (the calls they get) while the mashup runs; its output is kept in output. */
	private static String log(String id, String input) throws Exception {
		// logged points System.out and System.err at one buffer for the length of the call. The
		// returned text therefore holds everything printed to either stream in that time, in the
		// order it was printed.
		ISFWeb.Logged call = ISFWeb.logged(id, input);
		output = call.output;
		return call.log;
	}

	/**
	 * attrs and translation are inserted unescaped, so they must not break the single-quoted
	 * attribute. An empty attrs leaves one space before the closing bracket, for example
	 * scan("B1", "", "") gives <BarCode BarCodeData='B1' ></BarCode>.
	 */
	private static String scan(String barCode, String attrs, String translation) {
		return "<BarCode BarCodeData='" + barCode + "' " + attrs + ">" + translation + "</BarCode>";
	}

	@Test
	void pickListGroupsTheShipmentsTasksByLocation() throws Exception {
		// The tasks of SH1 are nested under pickLocations keyed by locationId, and T2 is expected
		// in the not_available group. The count of 0 checks that no pickTasks stay directly under
		// the root.
		Element req = ISFWeb.mashup("isf.backroompick.getPickList", "<ShipmentLine ShipmentKey='SH1'/>");
		assertEquals("PR1", req.getAttribute("pickRequestId"));
		assertEquals("I1", SCXmlUtil.getXpathAttribute(req, "pickLocations[@locationId='L1']/pickTasks[@taskId='T1']/ItemDetails/@ItemID"));
		assertEquals("T2", SCXmlUtil.getXpathAttribute(req, "pickLocations[@locationId='not_available']/pickTasks/@taskId"));
		assertEquals("0", SCXmlUtil.getXpathAttribute(req, "count(pickTasks)"));
	}

	@Test
	void pickTaskListShowsItemsSerialsAndShortedProducts() throws Exception {
		// Tasks are grouped by the attribute named in GroupByLocation, here sourceLocationId. T1
		// is expected to show SN1 as its serial with one serial remaining, the two tasks are
		// counted across all locations, and exactly one shorted product, I1, is expected.
		Element req = ISFWeb.mashup("isf.backroompick.getPickTaskList",
				"<RESTData HTTPMethod='GET' RestURL='stores/Store1/pick-requests/PR1' GroupByLocation='sourceLocationId'/>");
		Element t1 = SCXmlUtil.getXpathElement(req, "pickLocations[@sourceLocationId='L1']/pickTasks[@taskId='T1']");
		assertEquals("SN1", t1.getAttribute("DisplaySerial"));
		assertEquals("1", t1.getAttribute("RemainingSerialCount"));
		assertEquals("I1", SCXmlUtil.getXpathAttribute(t1, "Item/@ItemID"));
		assertEquals("2", SCXmlUtil.getXpathAttribute(req, "count(pickLocations/pickTasks)"));
		assertEquals("I1", SCXmlUtil.getXpathAttribute(req, "ShortedProducts/requestedProducts/Item/@ItemID"));
		assertEquals("1", SCXmlUtil.getXpathAttribute(req, "count(ShortedProducts/requestedProducts)"));
	}

	@Test
	void scanningAShipmentOpensItsPickRequest() throws Exception {
		// A shipment translation yields PR1 with SHIPMENT as the source and the scanned data B1 as
		// the translated value. An empty Translation fails with ApiError_InvalidTranslations. An
		// order translation is checked only through the logged orderNo query.
		Element out = ISFWeb.mashup("isf.backroompick.scanToGetPickReq",
				scan("B1", "", "<Translations><Translation><ShipmentContextualInfo ShipmentNo='S1'/></Translation></Translations>"));
		assertEquals("PR1", SCXmlUtil.getXpathAttribute(out, "PickRequest/@pickRequestId"));
		assertEquals("SHIPMENT", SCXmlUtil.getXpathAttribute(out, "PickRequest/@translationSrc"));
		assertEquals("B1", SCXmlUtil.getXpathAttribute(out, "PickRequest/@translatedVal"));
		assertEquals("ApiError_InvalidTranslations", ISFWeb.errorCode("isf.backroompick.scanToGetPickReq",
				scan("B1", "", "<Translations><Translation/></Translations>")));
		String log = log("isf.backroompick.scanToGetPickReq", scan("B2", "", "<Translations><Translation><OrderContextualInfo OrderNo='O1'/></Translation></Translations>"));
		assertTrue(log.contains("pick-requests?orderNo=O1"), log);
	}

	@Test
	void scanningAProductPicksTheOpenTaskAtTheLocation() throws Exception {
		// The LocationContextualInfo sits beside Translations inside the scan. With location L1
		// the product scan picks T1; the same scan without it fails with YCD00117.
		String item = "<Translations TotalNumberOfRecords='1'><Translation><ItemContextualInfo ItemID='I1' InventoryUOM='EACH'/></Translation></Translations>";
		Element out = ISFWeb.mashup("isf.backroompick.scanToExecutePickTask",
				scan("I1", "pickRequestId='PR1'", "<LocationContextualInfo SIMLocationId='L1'/>" + item));
		assertEquals("T1", SCXmlUtil.getXpathAttribute(out, "pickTasks/@taskId"));
		assertEquals("YCD00117", ISFWeb.errorCode("isf.backroompick.scanToExecutePickTask", scan("I1", "pickRequestId='PR1'", item)));
	}

	@Test
	void stagingLocationIsSavedOnTheShipmentAndStockDepositedThere() throws Exception {
		// Saving the location writes it to HoldLocation. When stagingLocationId already lists the
		// same location (A1 and LOC40, comma separated), the call fails with
		// MSG_DuplicateHoldLocation.
		String loc = "<Translations><Translation><SIMLocationContextualInfo locationId='" + LOC40 + "'/></Translation></Translations>";
		Element out = ISFWeb.mashup("isf.backroompick.registerStagingLocationBarCode",
				scan("B1", "ShipmentKey='SH1' pickRequestId='PR1'", loc));
		assertEquals(LOC40, SCXmlUtil.getXpathAttribute(out, "Shipment[@ShipmentKey='SH1']/@HoldLocation"));
		assertEquals("MSG_DuplicateHoldLocation", ISFWeb.errorCode("isf.backroompick.registerStagingLocationBarCode",
				scan("B1", "ShipmentKey='SH1' pickRequestId='PR1' stagingLocationId='A1," + LOC40 + "'", loc)));
	}

	@Test
	void stagingLocationScanDepositsThePickRequestsStockInSim() throws Exception {
		// The deposit-all POST is matched exactly, including the JSON body with STG1 as the
		// target. A scan with no translation content at all fails with
		// MSG_StagingTranslationNotFound.
		String log = log("isf.backroompick.registerStagingLocationBarCodeInSIM", scan("B1", "pickRequestId='PR1'",
				"<Translations><Translation><SIMLocationContextualInfo locationId='STG1'/></Translation></Translations>"));
		assertTrue(log.contains("POST /stores/Store1/pick-requests/PR1/pick-tasks:deposit-all {\"targetLocationId\":\"STG1\"}"), log);
		assertEquals("MSG_StagingTranslationNotFound", ISFWeb.errorCode("isf.backroompick.registerStagingLocationBarCodeInSIM", scan("B1", "pickRequestId='PR1'", "")));
	}

	@Test
	void completingThePickMovesTheShipmentOnAndCompletesTheSimRequest() throws Exception {
		// With SHP the COMPLETED status is sent for PR1, and the answer carries pickComplete and
		// the transaction id on Shipment. The output is read straight after log, which set it.
		String log = log("isf.backroompick.completeBackroomPick", "<Shipment ShipmentKey='SH1' ShipmentDeliveryMethod='SHP' pickRequestId='PR1'/>");
		assertTrue(log.contains("PUT /stores/Store1/pick-requests/PR1 {\"status\":\"COMPLETED\"}"), log);
		assertEquals("pickComplete", output.getAttribute("ShipmentValidationStatus"));
		assertEquals("YCD_BACKROOM_PICK.0006", SCXmlUtil.getXpathAttribute(output, "Shipment/@TransactionId"));
		// a delivery method that is neither pick-up nor ship leaves the shipment's status as it is
		assertEquals("pickComplete", ISFWeb.mashup("isf.backroompick.completeBackroomPick",
				"<Shipment ShipmentKey='SH1' ShipmentDeliveryMethod='DEL' pickRequestId='PR1'/>").getAttribute("ShipmentValidationStatus"));
	}

	@Test
	void scanningASerialUndoesItsPickOnTheShipmentLine() throws Exception {
		// The scan's context names the line and task. The line is expected with Action undo-pick
		// and SN1 as a ShipmentTagSerial to delete, while the unknown serial SN9 with an empty
		// context fails with YCD00063.
		Element out = ISFWeb.mashup("isf.backroompick.translateBarcodeToRemoveSerial",
				scan("SN1", "", "<ShipmentContextualInfo ShipmentKey='SH1' ShipmentLineKey='SL1' taskId='T1'/>"));
		assertEquals("undo-pick", SCXmlUtil.getXpathAttribute(out, "Shipment/ShipmentLines/ShipmentLine[@ShipmentLineKey='SL1']/@Action"));
		assertEquals("SN1", SCXmlUtil.getXpathAttribute(out, "Shipment//ShipmentTagSerial[@Action='Delete']/@SerialNo"));
		assertEquals("YCD00063", ISFWeb.errorCode("isf.backroompick.translateBarcodeToRemoveSerial", scan("SN9", "", "<ShipmentContextualInfo/>")));
	}

	@Test
	void scanningASerialUndoesItsPickOnTheSimTask() throws Exception {
		// The context names the pick request, the task and the mashup used for the undo. After SN1
		// is removed, the task shows SN2 with one serial remaining, and SN9 fails with YCD00063.
		String ctx = "<ShipmentContextualInfo entity='pickRequest' pickRequestId='PR1' taskId='T1' undoMashupId='isf.backroompick.pick-order.updatePickTaskAfterScan'/>";
		Element out = ISFWeb.mashup("isf.backroompick.translateBarcodeToRemoveSerialFromSIM", scan("SN1", "", ctx));
		assertEquals("SN2", SCXmlUtil.getXpathAttribute(out, "pickTasks/@DisplaySerial"));
		assertEquals("1", SCXmlUtil.getXpathAttribute(out, "pickTasks/@RemainingSerialCount"));
		assertEquals("YCD00063", ISFWeb.errorCode("isf.backroompick.translateBarcodeToRemoveSerialFromSIM", scan("SN9", "", ctx)));
	}

	@Test
	void completedPickRequestsWritePickedQuantitiesToTheShipment() throws Exception {
		// Only the log shows the result, and the strings match exactly, attribute order and the
		// 5.0 form included. The shipment change carries picked 5, shortage 1 and serial SN1 on
		// SL1, and the status change names SH1.
		String log = log("isf.backroompick.getPickReqForShipment", "<RESTData HTTPMethod='GET' RestURL='stores/Store1/pick-requests?referenceId=SH1'/>");
		assertTrue(log.contains("<Shipment ShipmentKey=\"SH1\"><ShipmentLines><ShipmentLine BackroomPickedQuantity=\"5.0\" Quantity=\"5.0\" ShipmentLineKey=\"SL1\" ShortageQty=\"1.0\"><ShipmentTagSerials><ShipmentTagSerial Quantity=\"1\" SerialNo=\"SN1\"/>"), log);
		assertTrue(log.contains("changeShipmentStatusToReadyForCustomerPickup (changeShipmentStatus) input: <Shipment ShipmentKey=\"SH1\"/>"), log);
	}

	@Test
	void completedTransferPickRequestsCreateTheOrdersShipment() throws Exception {
		// This folder applies to this test only, because the BeforeEach sets backroompick again
		// before the next one. The created shipment carries the order and line keys and receiving
		// node Store2, and the status change names SH9.
		ISFWeb.answers("backroompick/to");
		String log = log("isf.backroompick.getPickReqToCreateShipment", "<RESTData HTTPMethod='GET' RestURL='stores/Store1/pick-requests?orderNo=O1'/>");
		assertTrue(log.contains("<Shipment OrderNo=\"O1\" ReceivingNode=\"Store2\"><ShipmentLines><ShipmentLine BackroomPickedQuantity=\"5.0\" OrderHeaderKey=\"OH1\" OrderLineKey=\"OL1\" Quantity=\"5.0\" ShortageQty=\"2.0\"/></ShipmentLines>"), log);
		assertTrue(log.contains("changeShipmentStatusToReadyForPackingForTO (changeShipmentStatus) input: <Shipment ShipmentKey=\"SH9\"/>"), log);
	}
}
