/*
 * Runs the store count mashups, with the count answer set selected before every test, and checks
 * how their outputs are reshaped: tasks grouped per product and unit, recounts nested under their
 * original task, user lookups narrowed to count user groups, and scans that update or find a task.
 * Most scan tests also send input without the location, serial or barcode the mashup needs, and
 * check the error code returned.
 */
package com.ibm.isf.count;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.isf.ISFWeb;
import com.sterlingcommerce.baseutil.SCXmlUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ISFCountTest {

	/**
	 * Opening of a GET RESTData input left unclosed: each test appends the rest of the count- URL
	 * plus the closing quote and tag, so TASKS + "tasks'/>" asks for stores/Store1/count-tasks.
	 */
	private static final String TASKS = "<RESTData HTTPMethod='GET' RestURL='stores/Store1/count-";

	@BeforeEach
	void answers() throws Exception {
		ISFWeb.answers("count");
	}

	private static String at(Element el, String xpath) {
		return SCXmlUtil.getXpathAttribute(el, xpath);
	}

	@Test
	void countTasksComeGroupedPerProductAndUnit() throws Exception {
		Element out = ISFWeb.mashup("isf.count.getCountTasks", TASKS + "tasks'/>");
		assertEquals("N2", out.getAttribute("NextPageToken"));
		assertEquals(2, SCXmlUtil.getChildren(out, "countProduct").size());
		// itemUOM joins item id and unit with '|', so P1 counted in EA is grouped under P1|EA,
		// whose second task is T3.
		assertEquals("T3", at(out, "countProduct[@itemUOM='P1|EA']/countTask[2]/@countTaskId"));
		assertEquals("/img/p1.jpg", at(out, "countProduct[1]/Item/@ImageURL"));
	}

	@Test
	void recountsSitInsideTheirOriginalTask() throws Exception {
		Element out = ISFWeb.mashup("isf.count.getCountRequestTasks", TASKS + "requests/R1/count-tasks'/>");
		assertEquals("R1", out.getAttribute("countRequestId"));
		assertEquals(2, SCXmlUtil.getElements(out, "countProduct/countTasks").size());
		// T3, the recount of T1, is found inside T1's recountTask element.
		assertEquals("T3", at(out, "countProduct/countTasks[@countTaskId='T1']/recountTask/countTasks/@countTaskId"));
	}

	@Test
	void usersAreLimitedToCountUserGroups() throws Exception {
		Element out = ISFWeb.mashup("isf.count.getUsersForCountAssignment", "<User/>");
		Element or = SCXmlUtil.getXpathElement(out, "UserGroupLists/UserGroupList/ComplexQuery/Or");
		// The user query comes back as an Or with one Exp per count user group: two here, the
		// second being G2.
		assertEquals(2, SCXmlUtil.getChildren(or, "Exp").size());
		assertEquals("G2", at(or, "Exp[2]/@Value"));
	}

	@Test
	void scannedItemGetsItsDetails() throws Exception {
		Element out = ISFWeb.mashup("isf.count.getItemDetails", "<BarCode BarCodeData='P1'/>");
		assertEquals("/img/p1.jpg", at(out, "Translations/Translation/ItemContextualInfo/Item/@ImageURL"));
	}

	@Test
	void scanAtALocationCountsOneOnTheTask() throws Exception {
		Element out = ISFWeb.mashup("isf.count.scanToCount",
				"<BarCode BarCodeData='P1'><LocationContextualInfo SIMLocationId='L1'/></BarCode>");
		assertEquals("Y", at(out, "countProduct[@itemUOM='P1|EA']/countTask/@countTaskUpdated"));
		assertEquals("1", at(out, "countProduct/countTask/@countedQuantity"));
		// Without LocationContextualInfo the same scan is refused with YCD00117.
		assertEquals("YCD00117", ISFWeb.errorCode("isf.count.scanToCount", "<BarCode BarCodeData='P1'/>"));
	}

	@Test
	void serialScanFindsTheOpenCountTask() throws Exception {
		Element out = ISFWeb.mashup("isf.count.scanToAddSerial", "<BarCode BarCodeData='S9' LocationId='L1'/>");
		assertEquals("T1", at(out, "countProduct[@itemUOM='P1|EA']/countTask/@countTaskId"));
		assertEquals("/img/p1.jpg", at(out, "countProduct/Item/@ImageURL"));
	}

	@Test
	void extraSerialIsRecordedOnTheTask() throws Exception {
		String get = TASKS + "requests/R1/count-tasks/T1'";
		Element out = ISFWeb.mashup("isf.count.countExtraSerial", get + " ScannedSerial='S9'/>");
		assertEquals(1, SCXmlUtil.getElements(out, "countProduct/countTask").size());
		assertEquals("1", at(out, "countProduct[@itemUOM='P1|EA']/countTask/@countedQuantity"));
		// Leaving out ScannedSerial makes the call fail with YCD00129.
		assertEquals("YCD00129", ISFWeb.errorCode("isf.count.countExtraSerial", get + "/>"));
	}

	@Test
	void scannedSerialIsRemovedFromTheTask() throws Exception {
		// ctx closes the BarCodeData attribute and adds the count request and task context, so
		// each call supplies only the barcode value.
		String ctx = "'><CountContextualInfo countRequestId='R1' countTaskId='T1'/></BarCode>";
		Element out = ISFWeb.mashup("isf.count.translateBarcodeToRemoveSerialFromCount", "<BarCode BarCodeData='S9" + ctx);
		assertEquals("1", at(out, "countTask/@countedQuantity"));
		// An unknown barcode X is refused with YCD00063.
		assertEquals("YCD00063", ISFWeb.errorCode("isf.count.translateBarcodeToRemoveSerialFromCount", "<BarCode BarCodeData='X" + ctx));
	}
}
