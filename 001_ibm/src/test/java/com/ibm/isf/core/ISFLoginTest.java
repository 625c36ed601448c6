/*
 * Drives store sign-in and the token mashup over HTTP through ISFWeb, checking redirects, cookies
 * and the attributes each sign-in leaves in the session dump. A refused sign-in comes back as a
 * redirect to the login page, and the refusal helper reads the reason from its ERROR_MESSAGE query
 * parameter. Most tests use the answer set selected with an empty name, and one then switches to
 * noaddress for the address case. The production test sets the prod system property around a
 * single login and clears it again afterwards.
 */
package com.ibm.isf.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.isf.ISFWeb;
import com.sterlingcommerce.baseutil.SCXmlUtil;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ISFLoginTest {

	/**
	 * Requires a 302 redirect to the login page and returns everything after the first '=' in
	 * Location, so a location ending in ?ERROR_MESSAGE=login_failed_authorization_error gives
	 * login_failed_authorization_error; this relies on no earlier '=' in the location.
	 */
	private static String refusal(String user, String store) throws Exception {
		HttpResponse<String> response = ISFWeb.post("/isf/login.do", "UserId", user, "StoreId", store);
		assertEquals(302, response.statusCode());
		String location = response.headers().firstValue("Location").get();
		assertTrue(location.contains("/fulfil/isf/login.html?ERROR_MESSAGE="), location);
		return location.substring(location.indexOf('=') + 1);
	}

	@Test
	void storeUserSignsInToTheRequestedStore() throws Exception {
		ISFWeb.answers("");
		HttpResponse<String> response = ISFWeb.post("/isf/login.do", "UserId", "storeuser", "StoreId", "Store1", "EnterpriseCode", "ENT");
		assertTrue(response.headers().firstValue("Location").get().endsWith("/fulfil/isf/home.do"));
		assertTrue(response.headers().allValues("Set-Cookie").stream().anyMatch(c -> c.startsWith("IWSCLoginEnterpriseCode=ENT")));
		String session = ISFWeb.session();
		assertTrue(session.contains("CurrentShipNode=Store1"));
		assertTrue(session.contains("CurrentShipNodeName=Store One"));
		assertTrue(session.contains("EmailID=storeuser@example.com"));
		// The session dump is read line by line: "CurrentStore=" is 13 characters, so this takes
		// the rest of that line, an XML string parsed into the store element below.
		String store = session.substring(session.indexOf("CurrentStore=") + 13).split("\n")[0];
		Element eStore = SCXmlUtil.createFromString(store).getDocumentElement();
		assertEquals("America/New_York", eStore.getAttribute("LocaleTimeZone"));
		assertEquals("0001", eStore.getAttribute("SalesOrderDocType"));
		assertEquals("0003", eStore.getAttribute("ReturnOrderDocType"));
		assertEquals("Austin", SCXmlUtil.getXpathAttribute(eStore, "ShipNodePersonInfo/@City"));
		// The same user signing in through /login.do instead of /isf/login.do is sent to
		// /fulfil/home.do rather than /fulfil/isf/home.do.
		assertTrue(ISFWeb.post("/login.do", "UserId", "storeuser", "StoreId", "Store1").headers().firstValue("Location").get().endsWith("/fulfil/home.do"));
	}

	@Test
	void signInIsRefusedWithTheReason() throws Exception {
		ISFWeb.answers("");
		assertEquals("login_failed_authorization_error", refusal("noaccess", "Store1"));
		// storeuser is refused at a store other than its own, and teamuser at a store outside its
		// team, with the same reason; teamuser with an empty StoreId gets the not-present reason,
		// and Store2 then succeeds for it.
		assertEquals("login_failed_shipnode_authorization_error", refusal("storeuser", "Store2"));
		assertEquals("login_failed_shipnode_authorization_error", refusal("teamuser", "Store3"));
		assertEquals("login_failed_shipnode_not_present_authorization_error", refusal("teamuser", ""));
		assertTrue(ISFWeb.post("/isf/login.do", "UserId", "teamuser", "StoreId", "Store2").headers().firstValue("Location").get().endsWith("home.do"));
		assertTrue(ISFWeb.session().contains("CurrentShipNode=Store2"));
		ISFWeb.answers("noaddress");
		assertEquals("login_failed_shipnode_invalid_address", refusal("storeuser", "Store1"));
	}

	@Test
	void theLoginPageStartsANewSession() throws Exception {
		ISFWeb.login("storeuser", "Store1");
		// Only the first line of the session dump is compared, and fetching the login page must
		// change it.
		String before = ISFWeb.session().split("\n")[0];
		ISFWeb.get("/isf/login.html");
		assertNotEquals(before, ISFWeb.session().split("\n")[0]);
	}

	@Test
	void tokenIsGivenAndRefreshed() throws Exception {
		ISFWeb.answers("");
		// GET stores the issued JWT in the session as USER_JWT; REFRESH issues a different one
		// that later GETs return, and an unknown Action such as PUT is refused with 'Invalid
		// Input.'.
		String jwt = ISFWeb.mashup("isf.common.tokenManager", "<Token Action='GET'/>").getAttribute("JWT");
		assertTrue(ISFWeb.session().contains("USER_JWT=" + jwt));
		String refreshed = ISFWeb.mashup("isf.common.tokenManager", "<Token Action='REFRESH'/>").getAttribute("JWT");
		assertNotEquals(jwt, refreshed);
		assertEquals(refreshed, ISFWeb.mashup("isf.common.tokenManager", "<Token Action='GET'/>").getAttribute("JWT"));
		assertEquals("Invalid Input.", SCXmlUtil.getXpathAttribute(ISFWeb.error("isf.common.tokenManager", "<Token Action='PUT'/>"), "Errors/Error/@ErrorDescription"));
	}

	@Test
	void callerIdentityIsKeptInProduction() throws Exception {
		// Clearing the property in finally keeps a failed login from leaving prod set for later
		// tests; the session is checked only after clearing, so the stored identity must outlast
		// the flag.
		System.setProperty("prod", "true");
		try {
			ISFWeb.login("storeuser", "Store1");
		} finally {
			System.clearProperty("prod");
		}
		assertTrue(ISFWeb.session().contains("CURRENT_USER_IBMID=storeuser"));
	}
}
