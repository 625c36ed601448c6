/*
 * Covers the core web layer: the init servlet at start-up, extension mashup files, the mashups
 * action running several refs, errors, batch calls, the default action, the version mashup, the
 * filters and how base mashups adjust input and output. The first test calls the servlet directly
 * with proxy ServletContext and ServletConfig objects. Every other test goes through ISFWeb with
 * the core answers, switching folders where a mashup needs other answers. Several tests take the
 * raw JSON answer, turn it into XML and walk controllerData/MashupRefs to inspect each ref.
 */
package com.ibm.isf.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.isf.ISFWeb;
import com.ibm.isf.core.servlets.ISFCoreInitServlet;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.utils.SCUIJSONUtils;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ISFCoreTest {

	@BeforeEach
	void answers() throws Exception {
		ISFWeb.answers("core");
	}

	@Test
	void startFailsWithoutTheJsonTransformations() throws Exception {
		// The compiled transformations file is renamed for the duration of the test. The finally
		// block moves it back so that later tests and the running web app still find it.
		Path file = Paths.get("target/classes/com/ibm/isf/core/servlets/jsonXPathTransformations.xml");
		Path moved = file.resolveSibling("moved.xml");
		// Every ServletContext method returns null. The config answers only getServletContext,
		// with that context, and returns null for anything else, including init parameters.
		ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletContext.class }, (proxy, method, args) -> null);
		ServletConfig config = (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletConfig.class }, (proxy, method, args) -> "getServletContext".equals(method.getName()) ? context : null);
		Files.move(file, moved);
		try {
			SCUIException ex = assertThrows(SCUIException.class, () -> new ISFCoreInitServlet().init(config));
			assertEquals("Unable To Load JSON XPath Transformations", ex.getMessage());
		} finally {
			Files.move(moved, file);
		}
	}

	@Test
	void extensionFilesChangeTheBaseMashupsTheyName() throws Exception {
		// test_overridemashups.xml gives the item look-up an order-by template; it stands although core_mashups.xml loads later
		assertEquals("N", ISFWeb.mashup("isf.common.getItemListForDescription", "<Item ItemID='P1'/>").getAttribute("IgnoreOrdering"));
		// test_incrementalmashups.xml gives the transfer order list the page size type Extn before transferorder_mashups.xml loads
		ISFWeb.answers("transferorder");
		// After switching to the transferorder answers, the extension file is expected to set the
		// page size to 3.
		assertEquals("3", ISFWeb.mashup("isf.transferOrder.getPaginatedOrderList", "<Order/>").getAttribute("PageSize"));
	}

	@Test
	void mashupRefsRunInOrderWithCachedInputAndPaging() throws Exception {
		// Ref a is marked cached and its input comes back in the answer. Ref b is paginated, and
		// its output is a Page with PageSize 2 and S2 as the last record; the refs appear in the
		// order sent.
		String body = ISFWeb.action("{\"MashupRef\":[{\"mashupId\":\"test.shipments\",\"mashupRefId\":\"a\",\"cached\":\"Y\",\"Input\":{\"Shipment\":{\"ShipmentNo\":\"S1\"}}},"
				+ "{\"mashupId\":\"test.shipmentPage\",\"mashupRefId\":\"b\",\"isPaginated\":\"true\",\"Input\":{\"Shipment\":{}}}]}").body();
		Element refs = SCXmlUtil.getXpathElement(SCUIJSONUtils.getXmlFromJSON(body).getDocumentElement(), "controllerData/MashupRefs");
		Element first = SCXmlUtil.getChildren(refs, "MashupRef").get(0);
		Element second = SCXmlUtil.getChildren(refs, "MashupRef").get(1);
		assertEquals("a", first.getAttribute("mashupRefId"));
		assertEquals("S1", SCXmlUtil.getXpathAttribute(first, "Input/Shipment/@ShipmentNo"));
		assertEquals("true", second.getAttribute("isPaginated"));
		assertEquals("2", SCXmlUtil.getXpathAttribute(second, "Output/Page/@PageSize"));
		assertEquals("S2", SCXmlUtil.getXpathAttribute(second, "Output/Page/LastRecord/Shipment/@ShipmentNo"));
	}

	@Test
	void errorsAreCleanedAndStopTheLaterRefs() throws Exception {
		// The first ref fails, so the second never runs: Versions appears nowhere in the body, the
		// error loses its Stack attribute and the status header is ERROR. An unknown mashup id
		// gives MASHUPERROR instead.
		HttpResponse<String> response = ISFWeb.action("{\"MashupRef\":[{\"mashupId\":\"test.failing\",\"mashupRefId\":\"a\",\"Input\":{\"Shipment\":{}}},"
				+ "{\"mashupId\":\"isf.aboutversion.getVersionManager\",\"mashupRefId\":\"b\",\"Input\":{\"Versions\":{}}}]}");
		assertEquals("ERROR", response.headers().firstValue("X-Mashup-Status").get());
		Element error = SCXmlUtil.getXpathElement(SCUIJSONUtils.getXmlFromJSON(response.body()).getDocumentElement(), "Errors/Error");
		assertEquals("YFS10001", error.getAttribute("ErrorCode"));
		assertFalse(error.hasAttribute("Stack"));
		assertFalse(response.body().contains("Versions"));
		HttpResponse<String> unknown = ISFWeb.call("test.unknown", "<Shipment/>");
		assertEquals("MASHUPERROR", unknown.headers().firstValue("X-Mashup-Status").get());
	}

	@Test
	void batchCallAnswersEveryRef() throws Exception {
		// With isMultiAPICall both refs run, and each gets its own output under MashupRefs in the
		// order sent.
		String body = ISFWeb.action("{\"isMultiAPICall\":\"true\",\"MashupRef\":[{\"mashupId\":\"test.shipments\",\"mashupRefId\":\"a\",\"Input\":{\"Shipment\":{\"ShipmentNo\":\"S1\"}}},"
				+ "{\"mashupId\":\"isf.aboutversion.getVersionManager\",\"mashupRefId\":\"b\",\"Input\":{\"Versions\":{}}}]}").body();
		Element refs = SCXmlUtil.getXpathElement(SCUIJSONUtils.getXmlFromJSON(body).getDocumentElement(), "controllerData/MashupRefs");
		assertEquals("S1", SCXmlUtil.getXpathAttribute(SCXmlUtil.getChildren(refs, "MashupRef").get(0), "Output/Shipment/@ShipmentNo"));
		assertEquals("b", SCXmlUtil.getChildren(refs, "MashupRef").get(1).getAttribute("mashupRefId"));
		assertEquals("123", SCXmlUtil.getXpathAttribute(SCXmlUtil.getChildren(refs, "MashupRef").get(1), "Output/Versions/ISFVersion/Version/@BuildNumber"));
	}

	@Test
	void defaultActionAnswersSuccess() throws Exception {
		// No form pairs are passed, so the POST body is empty.
		assertEquals("success", ISFWeb.post("/isf/home.do").body());
	}

	@Test
	void aboutShowsTheBuildVersionAndNumber() throws Exception {
		Element versions = ISFWeb.mashup("isf.aboutversion.getVersionManager", "<Versions/>");
		assertEquals("10.0", SCXmlUtil.getXpathAttribute(versions, "ISFVersion/Version/@BuildVersion"));
		assertEquals("123", SCXmlUtil.getXpathAttribute(versions, "ISFVersion/Version/@BuildNumber"));
		assertEquals("9.5", SCXmlUtil.getXpathAttribute(versions, "AddtionalVersion/Version/@Version"));
	}

	@Test
	void filtersAnswerCorsAndServeExtensions() throws Exception {
		HttpClient client = HttpClient.newHttpClient();
		// A separate client with no cookie handler, so these requests carry no session. The
		// preflight from localhost:8080 gets 200 and the allowed methods, a request from another
		// origin gets no Allow-Origin header, and the app.js body is expected to contain
		// extension.
		HttpResponse<String> preflight = client.send(HttpRequest.newBuilder(URI.create(ISFWeb.base() + "/isf/mashups.do"))
				.method("OPTIONS", HttpRequest.BodyPublishers.noBody()).header("Origin", "http://localhost:8080")
				.header("Access-Control-Request-Method", "POST").build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, preflight.statusCode());
		assertEquals("GET, POST, OPTIONS", preflight.headers().firstValue("Access-Control-Allow-Methods").get());
		HttpResponse<String> other = client.send(HttpRequest.newBuilder(URI.create(ISFWeb.base() + "/isf/home.do"))
				.header("Origin", "http://elsewhere").build(), HttpResponse.BodyHandlers.ofString());
		assertFalse(other.headers().firstValue("Access-Control-Allow-Origin").isPresent());
		assertTrue(client.send(HttpRequest.newBuilder(URI.create(ISFWeb.base() + "/store/app.js")).build(),
				HttpResponse.BodyHandlers.ofString()).body().contains("extension"));
	}

	@Test
	void baseMashupsOrderTrimAndTimeTheInput() throws Exception {
		// The returned element shows the input after the base mashup. IgnoreOrdering becomes N,
		// QueryTimeout replaces ApplyQueryTimeout, and EMailID is dropped from PersonInfo while
		// FirstName stays.
		Element input = ISFWeb.mashup("test.shipments", "<Shipment ApplyQueryTimeout='Y'><PersonInfo FirstName='Ann' EMailID='a@b'/></Shipment>");
		assertEquals("N", input.getAttribute("IgnoreOrdering"));
		assertFalse(input.getAttribute("QueryTimeout").isEmpty());
		assertFalse(input.hasAttribute("ApplyQueryTimeout"));
		assertEquals("Ann", SCXmlUtil.getXpathAttribute(input, "PersonInfo/@FirstName"));
		assertFalse(SCXmlUtil.getXpathElement(input, "PersonInfo").hasAttribute("EMailID"));
		// In the page answer, PersonInfo keeps FirstName and loses Createts and Lockid.
		Element page = ISFWeb.mashup("test.shipmentPage", "<Shipment/>");
		Element person = SCXmlUtil.getXpathElement(page, "Output/Shipments/Shipment/ToAddress/PersonInfo");
		assertEquals("Ann", person.getAttribute("FirstName"));
		assertFalse(person.hasAttribute("Createts") || person.hasAttribute("Lockid"));
	}
}
