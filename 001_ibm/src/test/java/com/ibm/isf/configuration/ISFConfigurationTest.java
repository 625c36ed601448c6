/*
 * Checks configuration mashups for location dedications and for location and item scans, with the
 * transferorder answers chosen before each test. Results are read from the output element by
 * XPath, or from the Errors element of a call that must fail.
 */
package com.ibm.isf.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.isf.ISFWeb;
import com.sterlingcommerce.baseutil.SCXmlUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ISFConfigurationTest {

	@BeforeEach
	void answers() throws Exception {
		ISFWeb.answers("transferorder");
	}

	@Test
	void productDedicationsOfALocationComeWithItemDetails() throws Exception {
		Element dedications = ISFWeb.mashup("isf.configuration.getInvDedicationForLocation", "<RESTData HTTPMethod=\"GET\" RestURL=\"stores/Store1/locations/L1/dedications\"/>");
		assertEquals("product", dedications.getAttribute("DedicationType"));
		assertEquals("/img/p1.jpg", SCXmlUtil.getXpathAttribute(dedications, "invDedication/Item/@ImageURL"));
	}

	@Test
	void untranslatedLocationScanIsLookedUpInSim() throws Exception {
		// translateBarCode is unanswered: the scan is echoed with no translations
		Element barCode = ISFWeb.mashup("isf.configuration.locationConfiguration", "<BarCode BarCodeData=\"L1\"><Translations TotalNumberOfRecords=\"0\"/></BarCode>");
		assertEquals("Z1", SCXmlUtil.getXpathAttribute(barCode, "Location/@zoneId"));
		// A scan whose SIM lookup fails surfaces as the generic HTTP failure description.
		Element err = ISFWeb.error("isf.configuration.locationConfiguration", "<BarCode BarCodeData=\"NOWHERE\"><Translations TotalNumberOfRecords=\"0\"/></BarCode>");
		assertEquals("HTTP Request failed", SCXmlUtil.getXpathAttribute(err, "Errors/Error/@ErrorDescription"));
	}

	@Test
	void scannedItemComesWithItemDetails() throws Exception {
		Element barCode = ISFWeb.mashup("isf.configuration.scanItemForDedication", "<BarCode BarCodeData=\"P1\"><Translations>"
				+ "<Translation><ItemContextualInfo ItemID=\"P1\" InventoryUOM=\"EACH\"/></Translation></Translations></BarCode>");
		assertEquals("/img/p1.jpg", SCXmlUtil.getXpathAttribute(barCode, "Translations/Translation/ItemContextualInfo/Item/@ImageURL"));
		// Two translations for one scan do not fail the call: the mashup succeeds and places
		// ApiError_multipleBarcodeTranslation on the returned element.
		barCode = ISFWeb.mashup("isf.configuration.scanItemForDedication", "<BarCode BarCodeData=\"X\"><Translations><Translation/><Translation/></Translations></BarCode>");
		assertEquals("ApiError_multipleBarcodeTranslation", barCode.getAttribute("ErrorCode"));
	}
}
