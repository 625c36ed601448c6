package com.ibm.isf.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.isf.ISFWeb;
import com.sterlingcommerce.baseutil.SCXmlUtil;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The data providers run on a mashup's output: test.shipments answers apidata/dataproviders/test.shipments.xml,
 * whose first Shipment gives the organization (DPXE). Its codes are used by no other test, as the
 * providers' caches are shared by every test.
 */
class ISFDataProviderTest {

	private static Element shipments() throws Exception {
		ISFWeb.answers("dataproviders");
		return ISFWeb.mashup("test.shipments", "<Shipment/>");
	}

	private static String at(Element out, String xpath) {
		return SCXmlUtil.getXpathAttribute(out, xpath);
	}

	@Test
	void shipmentShowsTheCarrierName() throws Exception {
		assertEquals("DPX Freight", at(shipments(), "Shipment[1]/@DisplaySCAC"));
	}

	@Test
	void shipmentShowsTheCarrierServiceNameApartFromTheCarrierName() throws Exception {
		// carrier code and carrier+service code are both DPX: the two names are cached apart
		assertEquals("DPX Freight Overnight", at(shipments(), "Shipment[1]/@DisplayScacAndService"));
	}

	@Test
	void shipmentsShowTimeRemainingOrOverdue() throws Exception {
		ISFWeb.answers("dataproviders/sla");
		String due = Instant.now().plusSeconds(125 * 60 + 30).truncatedTo(ChronoUnit.SECONDS).toString();
		// test.shipments has no answer here, so it hands back its input
		Element out = ISFWeb.mashup("test.shipments", "<Shipments><Shipment ExpectedShipmentDate='2020-01-01T00:00:00Z'/>"
				+ "<Shipment ExpectedShipmentDate='" + due + "'/></Shipments>");
		assertEquals("true", at(out, "Shipment[1]/@IsOverdue"));
		assertEquals("Overdue", at(out, "Shipment[1]/@TimeRemaining"));
		assertEquals("isf/resources/css/icons/images/timeOverdue.png", at(out, "Shipment[1]/@ImageUrl"));
		assertEquals("red", at(out, "Shipment[1]/@SLACssClass"));
		assertEquals("false", at(out, "Shipment[2]/@IsOverdue"));
		assertEquals("2 Hours 5 Minutes", at(out, "Shipment[2]/@TimeRemaining"));
		assertEquals("Due today", at(out, "Shipment[2]/@ImageAltText"));
		assertEquals("img/amber.png", at(out, "Shipment[2]/@ImageUrl"));
		assertEquals("amber", at(out, "Shipment[2]/@SLACssClass"));
	}

	@Test
	void unitsOfMeasureShowTheirDescriptions() throws Exception {
		// the rule YCD_USE_TRANSACTIONAL_QUANTITY is not answered, so the UOM is shown (not hidden)
		Element out = shipments();
		assertEquals("Crate", at(out, "Shipment[1]/@DisplayUnitOfMeasure"));
		assertEquals("formattedQty", at(out, "Shipment[1]/@UOMDisplayFormat"));
		assertEquals("Mile", at(out, "Shipment[1]/@DistanceUOMDesc"));
		// an organization whose rule is "H" shows quantities without the unit
		ISFWeb.answers("dataproviders/hide");
		Element hidden = SCXmlUtil.getFirstChildElement(ISFWeb.mashup("test.shipments", "<Shipments><Shipment EnterpriseCode='DPXH' UnitOfMeasure='DPXU'/></Shipments>"));
		assertEquals("qtyOnly", hidden.getAttribute("UOMDisplayFormat"));
		assertEquals("", hidden.getAttribute("DisplayUnitOfMeasure"));
	}

	@Test
	void assignedUserShowsTheNameElseTheId() throws Exception {
		Element out = shipments();
		assertEquals("Dana Price", at(out, "Shipment[1]/@AssignedToUsername"));
		assertEquals("dpnobody", at(out, "Shipment[2]/@AssignedToUsername"));
	}

	@Test
	void shortageAndCancelReasonsShowTheirDescriptions() throws Exception {
		Element out = shipments();
		assertEquals("Not on shelf", at(out, "Shipment[1]/@ShortageResolutionReasonDesc"));
		assertEquals("Customer request", at(out, "Shipment[1]/@CancelReasonDesc"));
	}

	@Test
	void departmentShowsItsNameElseTheCode() throws Exception {
		Element out = shipments();
		assertEquals("Garden", at(out, "Shipment[1]/@DepartmentDisplayDesc"));
		assertEquals("DPXQ", at(out, "Shipment[2]/@DepartmentDisplayDesc"));
	}

	@Test
	void sellerAndReceivingOrganizationsShowTheirNames() throws Exception {
		Element out = shipments();
		assertEquals("DPX Sellers", at(out, "Shipment[1]/@SellerOrganizationName"));
		assertEquals("East Store", at(out, "Shipment[1]/@ReceivingNodeName"));
	}

	@Test
	void receivingNodeShowsItsShipNodeNameAndType() throws Exception {
		// DPXN2 is no organization the organization provider knows, so the ship node list names it
		Element out = shipments();
		assertEquals("North DC", at(out, "Shipment[2]/@ReceivingNodeName"));
		assertEquals("DC", at(out, "Shipment[2]/@ReceivingNodeType"));
	}

	@Test
	void timezonesAndNotesShowTheOffsetOfTheirDate() throws Exception {
		Element out = shipments();
		assertEquals("-05:00", at(out, "WorkOrder[1]/@TimezoneOffset"));
		assertEquals("-04:00", at(out, "WorkOrder[2]/@TimezoneOffset"));
		// an hour before daylight saving time begins, the date still has the winter offset
		assertEquals("-05:00", at(out, "WorkOrder[3]/@TimezoneOffset"));
		// a Note takes the store's timezone (America/New_York) at its Createts
		assertEquals("-04:00", at(out, "Note/@TimezoneOffset"));
	}
}
