package com.ibm.isf.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.isf.ISFWeb;
import com.sterlingcommerce.baseutil.SCXmlUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ISFInventoryTest {

	private static final String I = "isf.inventory.";

	/**
	 * RestURL is left open: tests append the path after stores/Store1/inventory/ and then close
	 * the quote and tag, e.g. GET + "summary'/>".
	 */
	private static final String GET = "<RESTData HTTPMethod='GET' RestEndPointConfigProperty='yfs.sim.endpointurl' RestURL='stores/Store1/inventory/";

	@BeforeEach
	void answers() throws Exception {
		ISFWeb.answers("inventory");
	}

	private static String at(Element el, String xpath) {
		return SCXmlUtil.getXpathAttribute(el, xpath);
	}

	@Test
	void productSearchTotalsEachItemsStoreInventory() throws Exception {
		Element out = ISFWeb.mashup(I + "searchCatalogIndex", "<CatalogSearch><ItemList><Item ItemID='P1' UnitOfMeasure='EA'>"
				+ "<PrimaryInformation ImageLocation='/img' ImageID='p1.jpg'/></Item></ItemList></CatalogSearch>");
		assertEquals("itemInventoryList", out.getNodeName());
		assertEquals("5.0", at(out, "itemInventory/@count"));
		// ImageURL joins ImageLocation and ImageID with '/': /img and p1.jpg give /img/p1.jpg.
		assertEquals("/img/p1.jpg", at(out, "itemInventory/Item/PrimaryInformation/@ImageURL"));
	}

	@Test
	void inventoryListCarriesItemDetailsOnEachRecord() throws Exception {
		Element out = ISFWeb.mashup(I + "getItemInventoryList", GET + "summary'/>");
		assertEquals("/img/p1.jpg", at(out, "itemInventory/Item/@ImageURL"));
	}

	@Test
	void itemInventoryDetailsTotalTheCounts() throws Exception {
		Element out = ISFWeb.mashup(I + "getItemInventoryDetails", GET + "products/P1/summary' ItemID='P1' UnitOfMeasure='EA'/>");
		assertEquals("Item", out.getNodeName());
		// TotalCount adds up the counts of the item's two itemInventory records, 5.0 for P1 in EA.
		assertEquals("5.0", out.getAttribute("TotalCount"));
		assertEquals(2, SCXmlUtil.getElements(out, "itemInventoryList/itemInventory").size());
	}

	@Test
	void serialLookupAddsTheItemWithItsVariation() throws Exception {
		Element out = ISFWeb.mashup(I + "getInventorySerialDetails", GET + "serials/S1'/>");
		// Variation joins its values with ' | ', giving Red | 32.
		assertEquals("Red | 32", at(out, "inventorySerial/Item/@Variation"));
		assertEquals("/img/p1.jpg", at(out, "inventorySerial/Item/@ImageURL"));
	}

	@Test
	void descriptionLookupAddsImageAndVariation() throws Exception {
		Element out = ISFWeb.mashup(I + "getItemListForDescription", "<Item ItemID='P1' UnitOfMeasure='EA'/>");
		assertEquals("/img/p1.jpg", at(out, "Item/@ImageURL"));
		assertEquals("Red | 32", at(out, "Item/@Variation"));
	}

	@Test
	void locationScanShowsTheItemsQuantityThere() throws Exception {
		ISFWeb.Logged call = ISFWeb.logged(I + "translateLocationBarCode", "<BarCode BarCodeData='L1' itemId='P1' unitOfMeasure='EA'><Translations><Translation>"
				+ "<SIMLocationContextualInfo locationId='L1'/></Translation></Translations></BarCode>");
		assertEquals("5.5", at(call.output, "productInventoryList/@totalQuantity"));
		// The query in the log must carry productId, locationId and unitOfMeasure in that order,
		// taken from itemId, the translated locationId and unitOfMeasure of the input.
		assertTrue(call.log.contains("inventory?productId=P1&locationId=L1&unitOfMeasure=EA"), call.log);
		assertEquals("MSG_LocationTranslationNotFound", ISFWeb.errorCode(I + "translateLocationBarCode", "<BarCode BarCodeData='X'/>"));
	}

	@Test
	void serialScanWithoutTranslationIsCheckedInSim() throws Exception {
		// TotalNumberOfRecords='0' marks a barcode with no translation, which is then looked up as
		// a serial; %s takes the barcode value, S1 found or X refused with YCD00063.
		String scan = "<BarCode BarCodeData='%s'><Translations TotalNumberOfRecords='0'/></BarCode>";
		Element out = ISFWeb.mashup(I + "translateSerialNumberBarCode", String.format(scan, "S1"));
		assertEquals("S1", out.getAttribute("BarCodeData"));
		assertEquals("P1", SCXmlUtil.getXpathAttribute(out, "serials/@productId"));
		assertEquals("YCD00063", ISFWeb.errorCode(I + "translateSerialNumberBarCode", String.format(scan, "X")));
	}
}
