/*
 * Runs REST mashups against a local SIM built on the JDK HttpServer, which records one line per
 * request and replies with the status held in the field. Every GET gets the same JSON with product
 * P1 under reference id 1; any other method gets an empty body. Before each test the rest answers
 * are chosen, the SIM endpoint property is pointed at this server, the list is emptied and the
 * status is reset to 200. Tests can therefore read REQUESTS by index from 0 in the order the calls
 * reached the server.
 */
package com.ibm.isf.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.isf.ISFWeb;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** REST mashups against a SIM that records each request: "METHOD path Authorization body". */
class ISFRestTest {

	/**
	 * Entries are added in arrival order, so index 0 is the first SIM call of the current test.
	 */
	private static final List<String> REQUESTS = new ArrayList<String>();

	private static HttpServer sim;

	private static int status;

	@BeforeAll
	static void startSim() throws Exception {
		sim = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		sim.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Runs of slashes in the URI are collapsed to one. A missing Authorization header is
			// recorded as the text null, because getFirst returns null and concatenation prints
			// it.
			REQUESTS.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().toString().replaceAll("/+", "/") + " "
					+ exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
			byte[] reply = "GET".equals(exchange.getRequestMethod())
					? "{\"requestedProducts\":[{\"productId\":\"P1\",\"requestProductReferenceId\":\"1\"}]}".getBytes(StandardCharsets.UTF_8) : new byte[0];
			// A length of -1 tells HttpServer that no body follows, which is what the empty
			// non-GET replies need. The status comes from the field, so a test can set it to 404
			// before calling.
			exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		sim.start();
	}

	@AfterAll
	static void stopSim() {
		sim.stop(0);
	}

	@BeforeEach
	void answers() throws Exception {
		ISFWeb.answers("rest");
		System.setProperty("yfs.sim.endpointurl", "http://localhost:" + sim.getAddress().getPort());
		REQUESTS.clear();
		status = 200;
	}

	@Test
	void requestsGoToTheStoreWithTheTokenAndBody() throws Exception {
		Element order = ISFWeb.mashup("isf.transferOrder.addLinesToOrderAndConfirm", "<Order OrderHeaderKey='OH1' pickRequestId='PR1'/>");
		assertEquals("P1", SCXmlUtil.getXpathAttribute(order, "OrderLines/OrderLine/Item/@ItemID"));
		String jwt = ISFWeb.mashup("isf.common.tokenManager", "<Token Action='GET'/>").getAttribute("JWT");
		// The GET carries the bearer token that tokenManager returns and has an empty body, which
		// leaves the trailing space.
		assertEquals("GET /stores/Store1/pick-requests/PR1 Bearer " + jwt + " ", REQUESTS.get(0));
		assertEquals("PATCH /stores/Store1/pick-requests/PR1 Bearer " + jwt
				+ " {\"PatchAttribute\":{\"op\":\"add\",\"path\":\"/requestedProducts/1/references/OrderLineKey\",\"value\":\"\"}}", REQUESTS.get(1));
		assertTrue(REQUESTS.get(2).startsWith("POST /stores/Store1/pick-requests/PR1/confirm Bearer " + jwt));
		Element put = ISFWeb.mashup("isf.transferOrder.confirmPickRequest",
				"<RESTData HTTPMethod='PUT' RestURL='stores/Store1/pick-requests/PR2' RestEndPointConfigProperty='yfs.sim.endpointurl'><Input><PickRequest status='DONE'/></Input></RESTData>");
		assertEquals("ApiSuccess", put.getNodeName());
		assertTrue(REQUESTS.get(3).endsWith(" {\"PickRequest\":{\"status\":\"DONE\"}}"));
		// the method is read in any case
		ISFWeb.mashup("isf.transferOrder.confirmPickRequest",
				"<RESTData HTTPMethod='delete' RestURL='stores/Store1/pick-requests/PR2' RestEndPointConfigProperty='yfs.sim.endpointurl'/>");
		assertTrue(REQUESTS.get(4).startsWith("DELETE /stores/Store1/pick-requests/PR2 "), REQUESTS.toString());
	}

	@Test
	void subclassHookBuildsTheRequestWhenNoneIsGiven() throws Exception {
		// No Input is given, so the request is built without one. The only check is that a GET for
		// putaway-tasks reached the SIM with a bearer token.
		assertEquals("SUCCESS", ISFWeb.action("{\"MashupRef\":[{\"mashupId\":\"isf.putaway.getPutawayTasks\",\"mashupRefId\":\"r\"}]}")
				.headers().firstValue("X-Mashup-Status").get());
		assertTrue(REQUESTS.get(0).startsWith("GET /stores/Store1/putaway-tasks Bearer "), REQUESTS.get(0));
	}

	@Test
	void failuresOfSimAreReported() throws Exception {
		String input = "<RESTData HTTPMethod='GET' RestURL='stores/Store1/pick-requests/PR1' RestEndPointConfigProperty='yfs.sim.endpointurl'/>";
		// With 404, the error reports the HTTP status.
		status = 404;
		Element error = SCXmlUtil.getXpathElement(ISFWeb.error("isf.common.getPickRequestById", input), "Errors/Error");
		assertEquals("HTTP Request failed", error.getAttribute("ErrorDescription"));
		assertEquals("404", error.getAttribute("httpStatuscode"));
		// Not restored here, because the next test's BeforeEach sets the property again. Without
		// the property, the message joins its name and the text with no space between them.
		System.clearProperty("yfs.sim.endpointurl");
		error = SCXmlUtil.getXpathElement(ISFWeb.error("isf.common.getPickRequestById", input), "Errors/Error");
		assertEquals("SCUIRestAPIManager:yfs.sim.endpointurlis not a valid value isf.common.getPickRequestById", error.getAttribute("ErrorDescription"));
	}
}
