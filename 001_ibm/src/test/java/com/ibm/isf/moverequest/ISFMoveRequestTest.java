/*
 * Runs the move-request mashups with the putaway answers selected before each test, covering a
 * request's tasks grouped by source location, a pick scan on an existing request, and ad hoc pick
 * and deposit scans. Each scan test also sends the scan without an attribute or location context
 * it needs and checks the error code.
 */
package com.ibm.isf.moverequest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.isf.ISFWeb;
import com.sterlingcommerce.baseutil.SCXmlUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** Move inventory; answers in apidata/putaway and sim/putaway (the barcode P1 is item P1). */
class ISFMoveRequestTest {

	@BeforeEach
	void answers() throws Exception {
		ISFWeb.answers("putaway");
	}

	@Test
	void moveRequestTasksComeGroupedBySourceWithItemAndSerial() throws Exception {
		Element out = ISFWeb.mashup("isf.moverequest.getMoveRequest",
				"<RESTData HTTPMethod='GET' RestURL='stores/Store1/move-requests/MR1' GroupByLocation='sourceLocationId'/>");
		// With GroupByLocation the tasks move under moveSourceLocations, so none remain directly
		// under the root and L1 holds two.
		assertEquals("0", SCXmlUtil.getXpathAttribute(out, "count(moveTasks)"));
		assertEquals("2", SCXmlUtil.getXpathAttribute(out, "count(moveSourceLocations[@sourceLocationId='L1']/moveTasks)"));
		Element task = SCXmlUtil.getXpathElement(out, "moveSourceLocations/moveTasks[@taskId='T1']");
		assertEquals("S1", task.getAttribute("DisplaySerial"));
		// Task T1 shows its serial S1 and a remaining serial count of 1.
		assertEquals("1", task.getAttribute("RemainingSerialCount"));
		assertEquals("/img/p1.jpg", SCXmlUtil.getXpathAttribute(task, "Item/@ImageURL"));
	}

	@Test
	void moveRequestScanPicksOnTheTaskAtTheScannedSource() throws Exception {
		String scan = "<BarCode BarCodeData='P1' moveRequestId='MR1' %s><LocationContextualInfo SIMLocationId='L1'/></BarCode>";
		// %s inserts the Mode attribute: PICK at source L1 resolves to task T3, and leaving Mode
		// out gives MissingAttributeMode.
		Element out = ISFWeb.mashup("isf.moverequest.scanToExecuteMoveRequest", String.format(scan, "Mode='PICK'"));
		assertEquals("T3", SCXmlUtil.getXpathAttribute(out, "moveTasks/@taskId"));
		assertEquals("MissingAttributeMode", ISFWeb.errorCode("isf.moverequest.scanToExecuteMoveRequest", String.format(scan, "")));
	}

	@Test
	void adhocPickCreatesTheMoveRequestAndItsTask() throws Exception {
		Element out = ISFWeb.mashup("isf.moverequest.scanToPickAdhocMove",
				"<BarCode BarCodeData='P1'><LocationContextualInfo SIMLocationId='L1'/></BarCode>");
		assertEquals("T7", SCXmlUtil.getXpathAttribute(out, "moveTasks/@taskId"));
		// Without a scanned location the ad hoc pick is refused with YCD00117.
		assertEquals("YCD00117", ISFWeb.errorCode("isf.moverequest.scanToPickAdhocMove", "<BarCode BarCodeData='P1'/>"));
	}

	@Test
	void adhocDepositGoesOnTheOpenTaskNotTheCompletedOne() throws Exception {
		Element out = ISFWeb.mashup("isf.moverequest.scanToDepositAdhocMove",
				"<BarCode BarCodeData='P1' moveRequestId='MR2'><LocationContextualInfo SIMLocationId='L5'/></BarCode>");
		// Of the tasks on MR2, only the open one, T5, takes the deposit at L5; with no request or
		// location the deposit gives YCD00120.
		assertEquals("T5", SCXmlUtil.getXpathAttribute(out, "moveTasks/@taskId"));
		assertEquals("YCD00120", ISFWeb.errorCode("isf.moverequest.scanToDepositAdhocMove", "<BarCode BarCodeData='P1'/>"));
	}
}
