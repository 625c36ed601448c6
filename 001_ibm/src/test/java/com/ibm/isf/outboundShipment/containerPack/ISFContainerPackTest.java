/*
 * Drives the container pack mashups. pack selects the pack answers and runs a mashup, prefixing
 * isf.containerpack. unless the name already starts with isf., while failCode switches to
 * pack/fail and returns the ErrorCode found anywhere in the error output. Tests follow a pack from
 * scanning into an open container, through line and container lists, pack-all, unpack and deleting
 * a container, to labels, voided tracking numbers and freight totals. Each helper selects its
 * answer set on every call, so a test may mix pack and failCode, and the last call decides which
 * set is active.
 */
package com.ibm.isf.outboundShipment.containerPack;

import static com.sterlingcommerce.baseutil.SCXmlUtil.getXpathAttribute;
import static com.sterlingcommerce.baseutil.SCXmlUtil.getXpathElement;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.isf.ISFWeb;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ISFContainerPackTest {

	/**
	 * Full names such as isf.home.portlets.pack... pass through unchanged; short names get the
	 * isf.containerpack. prefix.
	 */
	static Element pack(String name, String input) throws Exception {
		ISFWeb.answers("pack");
		return ISFWeb.mashup(name.startsWith("isf.") ? name : "isf.containerpack." + name, input);
	}

	/**
	 * Unlike pack, this always adds the isf.containerpack. prefix and expects an error, reading
	 * ErrorCode with //Error so the Error element may sit at any depth.
	 */
	static String failCode(String name, String input) throws Exception {
		ISFWeb.answers("pack/fail");
		return getXpathAttribute(ISFWeb.error("isf.containerpack." + name, input), "//Error/@ErrorCode");
	}

	@Test
	void scannedItemGoesIntoTheOpenContainer() throws Exception {
		Element out = pack("updateShipmentDetailsWithContainerInfo", "<Shipment ShipmentKey=\"S1\" ItemID=\"I1\" UnitOfMeasure=\"EACH\" Quantity=\"2\"/>");
		assertEquals("SCM9", getXpathAttribute(out, "Container/@ContainerScm"));
		assertEquals("C1", getXpathAttribute(out, "Containers/Container/@ShipmentContainerKey"));
		// The scanned item goes into the open container C1, the container output carries SCM9, and
		// the shipment is marked with containerized flag 02.
		assertEquals("02", out.getAttribute("ShipmentContainerizedFlag"));
	}

	@Test
	void packedItemShowsItsVariationAndTheDraftContainers() throws Exception {
		Element out = pack("updateRegisterBarcodeForPackOutput", "<BarCode BarCodeData=\"I1\"><ShipmentContextualInfo ShipmentKey=\"S1\"/></BarCode>");
		assertEquals("Red | L", getXpathAttribute(out, "Shipment/ShipmentLine/OrderLine/@VariationAttrs"));
		assertEquals("C1", getXpathAttribute(out, "Containers/Container/@ShipmentContainerKey"));
	}

	@Test
	void scannedSerialFindsAShipmentAndSerialTrackedItemIdIsRefused() throws Exception {
		String id = "isf.home.portlets.pack.getShipmentForPackingByItemId";
		Element out = pack(id, "<BarCode BarCodeData=\"SN1\"/>");
		// The serial SN1 resolves to shipment S1 with item I1 and quantity 2, and the serial is
		// kept on the Shipment.
		assertEquals("S1|I1|2|SN1", getXpathAttribute(out, "Shipment/@ShipmentKey") + "|" + getXpathAttribute(out, "Shipment/@ItemID") + "|"
				+ getXpathAttribute(out, "Shipment/@Quantity") + "|" + getXpathAttribute(out, "Shipment/@SerialNo"));
		// Under pack/fail, scanning the item id I1 of a serial-tracked item returns normally but
		// with an ErrorCode attribute and no Shipment.
		ISFWeb.answers("pack/fail");
		out = ISFWeb.mashup(id, "<BarCode BarCodeData=\"I1\"/>");
		assertEquals("ApiError_itemIdScannedForSerialisedItem", out.getAttribute("ErrorCode"));
		assertNull(getXpathElement(out, "Shipment"));
	}

	@Test
	void packLinesKeepThePackInstructionAndGetTheContainerQuantity() throws Exception {
		Element out = pack("packGetShipmentLineListMashup", "<ShipmentLine ShipmentKey=\"S1\" ShipmentContainerKey=\"C1\"/>");
		assertEquals("PACK", getXpathAttribute(out, "ShipmentLine[1]/Instructions/Instruction/@InstructionType"));
		// a line without instructions of its own gets its item's pack instruction
		assertEquals("Fragile", getXpathAttribute(out, "ShipmentLine[2]/Instructions/Instruction/@InstructionText"));
		// QuantityPlaced is the line's quantity in container C1: 3 for the first line and 0 for
		// the second, which has none there.
		assertEquals("3", getXpathAttribute(out, "ShipmentLine[1]/ContainerDetail/@QuantityPlaced"));
		assertEquals("0", getXpathAttribute(out, "ShipmentLine[2]/ContainerDetail/@QuantityPlaced"));
	}

	@Test
	void containerLinesShowVariationAndContainerQuantity() throws Exception {
		Element out = pack("getContainerShipmentLines", "<ShipmentLine ShipmentKey=\"S1\" ShipmentContainerKey=\"C1\"/>");
		assertEquals("Red | L", getXpathAttribute(out, "ShipmentLine[1]/OrderLine/@VariationAttrs"));
		assertEquals("4", getXpathAttribute(out, "ShipmentLine[1]/ContainerDetail/@Quantity"));
		// The second line has nothing in C1 and gets no ContainerDetail at all, unlike the pack
		// line list, which shows 0.
		assertNull(getXpathElement(out, "ShipmentLine[2]/ContainerDetail"));
	}

	@Test
	void packContainersShowTrackingUrlAndWeightUnit() throws Exception {
		Element out = pack("getShipmentContainerList", "<Container ShipmentKey=\"S1\" isTrackingURLRequired=\"Yes\"/>");
		assertEquals("http://track/TN1", getXpathAttribute(out, "Container[1]/@TrackingURL"));
		assertEquals("LBS", getXpathAttribute(out, "Container[1]/@ActualWeightUOM"));
		// Each container keeps its own weight unit, LBS for the first and KG for the second.
		assertEquals("KG", getXpathAttribute(out, "Container[2]/@ActualWeightUOM"));
		assertEquals("Pounds", getXpathAttribute(out, "Container[2]/@UomDescription"));
	}

	@Test
	void containerDetailShowsTrackingUrlAndWeightUnit() throws Exception {
		Element out = pack("updateGetShipmentContainerDetails", "<Container ShipmentContainerKey=\"C1\"/>");
		assertEquals("http://track/TN1", out.getAttribute("TrackingURL"));
		assertEquals("LBS", out.getAttribute("ActualWeightUOM"));
		assertEquals("Pounds", out.getAttribute("UomDescription"));
	}

	@Test
	void packAllPutsTheRemainingQuantityAndSerialsInTheContainer() throws Exception {
		Element out = pack("packAllMashup", "<Shipment ShipmentKey=\"S1\"><Containers><Container ShipmentContainerKey=\"C1\"/></Containers></Shipment>");
		Element detail = getXpathElement(out, "Containers/Container/ContainerDetails/ContainerDetail");
		// Pack-all puts the whole remaining 9.0 into the single detail D1 with serial SN1 and adds
		// no second detail; the line's existing tag serial K1 is marked for deletion.
		assertEquals("9.0|D1|SN1", detail.getAttribute("Quantity") + "|" + detail.getAttribute("ContainerDetailsKey") + "|"
				+ getXpathAttribute(detail, "ShipmentTagSerials/ShipmentTagSerial/@SerialNo"));
		assertNull(getXpathElement(out, "Containers/Container/ContainerDetails/ContainerDetail[2]"));
		assertEquals("K1", getXpathAttribute(out, "ShipmentLines/ShipmentLine/ShipmentTagSerials/ShipmentTagSerial[@Action='Delete']/@ShipmentTagSerialKey"));
	}

	@Test
	void unpackingAllOfALineLeavesAZeroDetailForTheContainer() throws Exception {
		Element out = pack("unpackChangeShipmentMashup", "<Shipment ShipmentKey=\"S1\"><Containers><Container ShipmentContainerKey=\"C1\"><ContainerDetails>"
				+ "<ContainerDetail ContainerDetailsKey=\"D1\" ShipmentLineKey=\"L1\" Quantity=\"0\"/></ContainerDetails></Container></Containers><Note NoteText=\"Unpacked\"/></Shipment>");
		// Unpacking with Quantity 0 leaves one ContainerDetail for C1 with quantity 0 and display
		// format formattedQty, and no ContainerDetails list.
		assertEquals("C1|0|formattedQty", getXpathAttribute(out, "ShipmentLine/ContainerDetail/@ShipmentContainerKey") + "|"
				+ getXpathAttribute(out, "ShipmentLine/ContainerDetail/@Quantity") + "|" + getXpathAttribute(out, "ShipmentLine/ContainerDetail/@UOMDisplayFormat"));
		assertNull(getXpathElement(out, "ShipmentLine/ContainerDetails"));
	}

	@Test
	void scannedSerialIsUnpackedAndUnknownBarcodeIsRefused() throws Exception {
		String context = "<ShipmentContextualInfo ShipmentKey=\"S1\" ShipmentContainerKey=\"C1\" ContainerDetailsKey=\"D1\"/></BarCode>";
		Element out = pack("translateBarcodeToRemoveSerial", "<BarCode BarCodeData=\"SN1\">" + context);
		assertEquals("SN1", out.getAttribute("ScannedSerial"));
		// Removing SN1 leaves QuantityPlaced 1 on detail D1, while the unknown barcode BAD is
		// refused with YCD00063.
		assertEquals("1", getXpathAttribute(out, "ContainerDetail[@ContainerDetailsKey='D1']/@QuantityPlaced"));
		assertEquals("YCD00063", getXpathAttribute(ISFWeb.error("isf.containerpack.translateBarcodeToRemoveSerial", "<BarCode BarCodeData=\"BAD\">" + context), "//Error/@ErrorCode"));
	}

	@Test
	void deletedContainerMakesWayForANewScm() throws Exception {
		Element out = pack("packDeleteContainerMashup", "<Shipment ShipmentKey=\"S1\" isDraftContainer=\"N\"><Containers><Container ShipmentContainerKey=\"C1\"/></Containers></Shipment>");
		// The deleted container C1 stays first, and a new container with SCM9 follows it.
		assertEquals("C1", getXpathAttribute(out, "Containers/Container[1]/@ShipmentContainerKey"));
		assertEquals("SCM9", getXpathAttribute(out, "Containers/Container[2]/@ContainerScm"));
	}

	@Test
	void shortedLineKeepsOnlyThisContainersDetail() throws Exception {
		Element out = pack("getUpdateShortedLineInfo", "<Shipment ShipmentKey=\"S1\" ShipmentContainerKey=\"C1\"><ShipmentLines><ShipmentLine ShipmentLineKey=\"L1\"/></ShipmentLines></Shipment>");
		// Only the detail for container C1 is kept, so the line shows quantity 2 and no
		// ContainerDetails list.
		assertEquals("2", getXpathAttribute(out, "ShipmentLine/ContainerDetail/@Quantity"));
		assertNull(getXpathElement(out, "ShipmentLine/ContainerDetails"));
	}

	@Test
	void weighingReportsTheContainerizedFlag() throws Exception {
		assertEquals("03", pack("getShipmentContainarizedFlag", "<Shipment ShipmentKey=\"S1\"/>").getAttribute("ShipmentContainerizedFlag"));
	}

	@Test
	void containerIsMarkedPackCompleteBeforeTheLabel() throws Exception {
		String input = "<Container ShipmentKey=\"S1\" ShipmentContainerKey=\"C1\"/>";
		// On success the container key comes back; under pack/fail the label step fails with
		// LABEL_ERR.
		assertEquals("C1", pack("validateGetTrackingNoAndPrintLabel", input).getAttribute("ShipmentContainerKey"));
		assertEquals("LABEL_ERR", failCode("validateGetTrackingNoAndPrintLabel", input));
	}

	@Test
	void reopenedContainerIsNotPackCompleteAndItsTrackingNumberIsVoided() throws Exception {
		String input = "<Shipment ShipmentKey=\"S1\" CallVoidTrackingNo=\"Y\"><Containers><Container ShipmentContainerKey=\"C1\"/></Containers></Shipment>";
		// Reopening sets IsPackProcessComplete to N and clears CallVoidTrackingNo, while a failed
		// void is refused with VOID_ERR.
		Element out = pack("voidTrackingNoForContainer", input);
		assertEquals("N", getXpathAttribute(out, "Containers/Container/@IsPackProcessComplete"));
		assertEquals("", out.getAttribute("CallVoidTrackingNo"));
		assertEquals("VOID_ERR", failCode("voidTrackingNoForContainer", input));
	}

	@Test
	void finishedPackSumsFreightAndPlacedQuantity() throws Exception {
		Element out = pack("updateShipmentWithFreightCharges", "<Shipment ShipmentKey=\"S1\"/>");
		// ActualFreightCharge totals the freight charges to 12.5, and ContainerizedQuantity totals
		// the placed quantities to 5.0.
		assertEquals("12.5", out.getAttribute("ActualFreightCharge"));
		assertEquals("5.0", out.getAttribute("ContainerizedQuantity"));
	}
}
