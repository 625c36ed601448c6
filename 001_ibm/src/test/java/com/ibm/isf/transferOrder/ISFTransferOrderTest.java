/*
 * Drives the transfer-order mashups. Each test makes one call and checks how pick requests, order
 * lists, inventory and barcode scans are combined with order and item data. Some of the calls
 * checked have no answer, so their results echo the input plus what earlier steps added.
 */
package com.ibm.isf.transferOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.isf.ISFWeb;
import com.sterlingcommerce.baseutil.SCXmlUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ISFTransferOrderTest {

	static String at(Element e, String xpath) {
		return SCXmlUtil.getXpathAttribute(e, xpath);
	}

	@BeforeEach
	void answers() throws Exception {
		ISFWeb.answers("transferorder");
	}

	@Test
	void confirmingAnOrderAddsThePickRequestProductsAsLines() throws Exception {
		// changeOrder is unanswered: its echo shows the lines built from SIM pick request PR1
		Element order = ISFWeb.mashup("isf.transferOrder.addLinesToOrderAndConfirm", "<Order OrderHeaderKey=\"OH1\" pickRequestId=\"PR1\"/>");
		// The pick request id is dropped from the confirmed order. getAttribute returns "" when
		// the attribute is absent.
		assertEquals("", order.getAttribute("pickRequestId"));
		assertEquals("2", at(order, "OrderLines/OrderLine[@PrimeLineNo='1']/@OrderedQty"));
		assertEquals("GOOD", at(order, "OrderLines/OrderLine[1]/References/Reference[@Name='inventoryStatus']/@Value"));
		assertEquals("P2", at(order, "OrderLines/OrderLine[@PrimeLineNo='2']/Item/@ItemID"));
	}

	@Test
	void creatingAnOrderCreatesItsDraftPickRequest() throws Exception {
		Element order = ISFWeb.mashup("isf.transferOrder.createTransferOrder", "<Order OrderNo=\"TO1\" OrderHeaderKey=\"OH1\">"
				+ "<requestedProductsList><requestedProducts productId=\"P1\" requestedQuantity=\"2\"/></requestedProductsList></Order>");
		// PR9 is the id returned for the newly created draft pick request. The product list it was
		// built from is removed from the order.
		assertEquals("PR9", order.getAttribute("pickRequestId"));
		assertNull(SCXmlUtil.getChildElement(order, "requestedProductsList"));
	}

	@Test
	void orderListShowsLineCountAndQuantityOfDraftAndPlacedOrders() throws Exception {
		Element list = SCXmlUtil.getXpathElement(ISFWeb.mashup("isf.transferOrder.getPaginatedOrderList",
				"<Order/>"), "Output/OrderList");
		assertEquals("2", at(list, "Order[@OrderNo='TO1']/OrderLines/@TotalNumberOfRecords"));
		// The totals sum the quantities of the lines. TO2's total keeps its fraction, 5.5.
		assertEquals("5", at(list, "Order[@OrderNo='TO1']/OrderLines/@TotalRequestedQuantity"));
		assertEquals("5.5", at(list, "Order[@OrderNo='TO2']/OrderLines/@TotalRequestedQuantity"));
		assertEquals("2", at(list, "Order[@OrderNo='TO2']/OrderLines/@TotalNumberOfRecords"));
		// Only the counts and totals stay; no OrderLine elements are left in the list.
		assertNull(SCXmlUtil.getXpathElement(list, "Order/OrderLines/OrderLine"));
	}

	@Test
	void pickRequestProductsComeWithItemDetails() throws Exception {
		Element request = ISFWeb.mashup("isf.transferOrder.getPickTaskList", "<RESTData HTTPMethod=\"GET\" RestURL=\"stores/Store1/pick-requests/PR1\"/>");
		// The item details are matched per product, here for the request's second product.
		assertEquals("/img/p1.jpg", at(request, "requestedProducts[2]/Item/@ImageURL"));
	}

	@Test
	void productInventoryComesWithItemDetails() throws Exception {
		Element inventory = ISFWeb.mashup("isf.transferOrder.getProductInventoryDetails", "<RESTData HTTPMethod=\"GET\" RestURL=\"stores/Store1/inventory?productId=P1\"/>");
		assertEquals("/img/p1.jpg", at(inventory, "productInventory/Item/@ImageURL"));
	}

	@Test
	void orderLinesShowImageAndVariation() throws Exception {
		Element lines = ISFWeb.mashup("isf.transferOrder.getTransferOrderLineList", "<OrderLine OrderHeaderKey=\"OH1\"/>");
		assertEquals("/img/m1.jpg", at(lines, "OrderLine/ItemDetails/@ImageURL"));
		assertEquals("Red | None", at(lines, "OrderLine/ItemDetails/@Variation"));
	}

	@Test
	void scanningAnOrderBarcodeGivesTheOrder() throws Exception {
		// translateBarCode is unanswered: the scan is echoed with its translations
		Element barCode = ISFWeb.mashup("isf.transferOrder.getTransferOrderList", "<BarCode BarCodeData=\"TO1\">"
				+ "<Translations TotalNumberOfRecords=\"1\"><Translation><OrderContextualInfo OrderNo=\"TO1\"/></Translation></Translations></BarCode>");
		// The order found for the translated OrderNo is nested inside the translation.
		assertEquals("OH1", at(barCode, "Translations/Translation/OrderContextualInfo/Order/@OrderHeaderKey"));
		Element err = ISFWeb.error("isf.transferOrder.getTransferOrderList", "<BarCode BarCodeData=\"TO\">"
				+ "<Translations TotalNumberOfRecords=\"2\"><Translation/><Translation/></Translations></BarCode>");
		// Two translations for one barcode give this error. The check is on ErrorDescription, not
		// ErrorCode.
		assertEquals("ApiError_multipleBarcodeTranslation", at(err, "Errors/Error/@ErrorDescription"));
	}
}
