/*
 * Drives the putaway mashups through ISFWeb: each test sends an XML input to a mashup id and
 * asserts attributes of the returned element, or the error code the call raises. The answer folder
 * is loaded before every test, and some tests switch folders partway through so that later calls
 * in the same test see different answers. A switch is never undone inside the test; the next
 * test's setup restores the putaway folder.
 */
package com.ibm.isf.putaway;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.isf.ISFWeb;
import com.sterlingcommerce.baseutil.SCXmlUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** Putaway; answers in apidata/putaway and sim/putaway (open tasks PT3 CANCELLED, PT4 NOT_STARTED). */
class ISFPutawayTest {

	/**
	 * Runs before every test, so a folder switched to inside one test cannot leak into the next.
	 */
	@BeforeEach
	void answers() throws Exception {
		ISFWeb.answers("putaway");
	}

	@Test
	void taskWithItsAlternateGetsOverallStatusAndAssignee() throws Exception {
		Element out = ISFWeb.mashup("isf.putaway.getPutawayTasks",
				"<RESTData RestURL='stores/Store1/putaway-tasks/PT1' GroupByLocation='targetLocationId'/>");
		assertEquals("NOT_STARTED", out.getAttribute("OverallStatus"));
		assertEquals("MULTIPLE", out.getAttribute("OverallAssignedToUserId"));
		assertEquals("N", out.getAttribute("AllPicked"));
		// The task and its alternate are grouped under the same target location, L5, by the
		// GroupByLocation attribute, so that location holds two putawayTask children.
		assertEquals("2", SCXmlUtil.getXpathAttribute(out, "count(putawayTargetLocations[@targetLocationId='L5']/putawayTask)"));
		assertEquals("/img/p1.jpg", SCXmlUtil.getXpathAttribute(out, "putawayTargetLocations/putawayTask[@taskId='PT2']/Item/@ImageURL"));
	}

	@Test
	void cancelledTaskDoesNotDecideTheOverallStatus() throws Exception {
		Element out = ISFWeb.mashup("isf.putaway.getPutawayTasksStatus", "<RESTData QueryParams='shipmentNo=SH1'/>");
		// Queried by shipment number only. The result is NOT_STARTED, which is PT4's status,
		// rather than PT3's CANCELLED.
		assertEquals("NOT_STARTED", out.getAttribute("MinStatus"));
	}

	@Test
	void putawayScanPicksOnTheOpenTaskOfTheShipment() throws Exception {
		String scan = "<BarCode BarCodeData='P1' %s><ShipmentContextualInfo ShipmentNo='SH1'/><LocationContextualInfo SIMLocationId='L1'/></BarCode>";
		Element out = ISFWeb.mashup("isf.putaway.scanToExecutePutawayTask", String.format(scan, "Action='pick'"));
		assertEquals("PT4", SCXmlUtil.getXpathAttribute(out, "putawayTask/@taskId"));
		// The same scan with Action='drop' is refused. Without ShipmentContextualInfo, the next
		// call fails with YCD00122 before any task is matched.
		assertEquals("InvalidAttributeMode", ISFWeb.errorCode("isf.putaway.scanToExecutePutawayTask", String.format(scan, "Action='drop'")));
		assertEquals("YCD00122", ISFWeb.errorCode("isf.putaway.scanToExecutePutawayTask",
				"<BarCode BarCodeData='P1' Action='pick'><LocationContextualInfo SIMLocationId='L1'/></BarCode>"));
		// the shipment's only task is at another location
		ISFWeb.answers("putaway/elsewhere");
		// The same pick scan that found PT4 above now fails with YCD00121 under the other folder.
		assertEquals("YCD00121", ISFWeb.errorCode("isf.putaway.scanToExecutePutawayTask", String.format(scan, "Action='pick'")));
	}

	@Test
	void shipmentScanTellsItHasOpenPutawayTasks() throws Exception {
		Element out = ISFWeb.mashup("isf.putaway.translateBarCodeForPutaway", "<BarCode BarCodeData='SH1'/>");
		assertEquals("Y", out.getAttribute("HasPutawayTask"));
		assertEquals("SHIPMENT", out.getAttribute("translationSrc"));
		assertEquals("SH1", out.getAttribute("translatedVal"));
		// An unknown barcode: no answer, so the back end finds no translation.
		ISFWeb.answers("putaway/none");
		// The putaway/none folder has no answers, so barcode XX gets no translation and the mashup
		// raises this code.
		assertEquals("ApiError_noValidPutawayBarcodeTranslation", ISFWeb.errorCode("isf.putaway.translateBarCodeForPutaway", "<BarCode BarCodeData='XX'/>"));
	}
}
