/*
 * Authorizes a user right after login and builds the store context the UI keeps in the HTTP
 * session. postAuthenticate checks a permission and saves request parameters to a cookie and the
 * session. It then checks the requested ship node against the user's own node, the user
 * hierarchy's nodes, or team access, and loads store, enterprise, time zone and document type
 * details through named mashups. On success it stores a Store element and the updated user in the
 * session. Failures go through createFailureResponseAndSetErrorAttrs, which marks the response
 * failed and puts the request values back on the request. CurrentUser and CurrentOrganization must
 * already be in the session before postAuthenticate runs.
 */
package com.ibm.isf.core.auth;

import com.ibm.isf.core.utils.ISFSessionUtils;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.cred.WSCredential;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIPostAuthenticationProvider;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.security.SCUISecurityResponse;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSessionEvent;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Plugged into the UI framework as the post-authentication hook; it keeps no per-request fields,
 * so all state travels through the request, response and session.
 */
public class ISFPostAuthProvider implements ISCUIPostAuthenticationProvider {
	private static YFCLogCategory logger = YFCLogCategory.instance(ISFPostAuthProvider.class);

	public void init() {
	}

	public SCUISecurityResponse postAuthenticate(SCUIContext uiContext) {
		// The framework leaves its response object on the request; a failure path may swap in a
		// new object, so only the returned value is reliable.
		SCUISecurityResponse response = (SCUISecurityResponse) uiContext.getRequest().getAttribute("SCUI_SECURITY_RESPONSE");

		//Authorization check the Login ID has the security permission ISFSYS00001
		if (!SCUIAuthorizationHelper.hasPermission(uiContext, "ISFSYS00001")) {
			// Permission failure returns before any cookie or session write.
			response.setReturnStatus(false);
			response.setErrorMessage("login_failed_authorization_error");
			String loginPage = SCUIPlatformUtils.getLoginPage(uiContext);
			if (!SCUIUtils.isVoid(loginPage)) {
				response.setForwardURL(loginPage);
			}
			uiContext.getRequest().setAttribute("ERROR_MESSAGE", "login_failed_authorization_error");
			return response;
		}

		// Success is assumed from here on; createFailureResponseAndSetErrorAttrs checks this true
		// status when it decides whether to build a fresh response.
		response.setReturnStatus(true);
		//store the requested enterprise code in a cookie
		String sEnterpriseCode = uiContext.getRequest().getParameter("EnterpriseCode");
		if (!SCUIUtils.isVoid(sEnterpriseCode)) {
			Cookie cookie = new Cookie("IWSCLoginEnterpriseCode", uiContext.getRequest().getParameter("EnterpriseCode"));
			// 31536000 seconds is 365 days (365 × 86400), so the enterprise code outlives the
			// browser session.
			cookie.setMaxAge(31536000);
			uiContext.getResponse().addCookie(cookie);
		}

		// Missing parameters become "", so the equals checks below never meet null; for example,
		// no StoreId gives "" and isReqShipNodePresent is false.
		String reqLocaleCode = ensureNotNull(uiContext.getRequest().getParameter("StoreLocaleCode"));
		String reqShipNode = ensureNotNull(uiContext.getRequest().getParameter("StoreId"));
		String reqEnterpriseCode = ensureNotNull(uiContext.getRequest().getParameter("EnterpriseCode"));
		// embedded is passed in the request parameter and kept in the session
		String embedded = uiContext.getRequest().getParameter("embedded");
		String landingpage = uiContext.getRequest().getParameter("landingpage");

		uiContext.getSession().setAttribute("EnterpriseCode", reqEnterpriseCode);
		uiContext.getSession().setAttribute("StoreId", reqShipNode);
		uiContext.getSession().setAttribute("StoreLocaleCode", reqLocaleCode);
		uiContext.getSession().setAttribute("embedded", embedded);
		uiContext.getSession().setAttribute("landingpage", landingpage);

		// eUser is read without a null check, so the session must already hold CurrentUser.
		YFCElement eUser = (YFCElement) ISFSessionUtils.getObjFromSession(uiContext.getSession(), "CurrentUser");
		YFCElement eCurrentOrg = (YFCElement) ISFSessionUtils.getObjFromSession(uiContext.getSession(), "CurrentOrganization");

		//Authorization check the Primary enterprise and store need to pass from the URL
		//initialize the checks (do we have these parameters? do we need to check? is validation successful?)
		boolean isUserAssignedtoShipNode = !SCUIUtils.isVoid(eUser.getAttribute("ShipNode"));
		boolean isReqShipNodePresent = !SCUIUtils.isVoid(reqShipNode);
		boolean reqShipNodeValid = false;
		int shipNodeCount = 0;

		//are we good already?
		if (isUserAssignedtoShipNode && isReqShipNodePresent && reqShipNode.equals(eUser.getAttribute("ShipNode"))) {
			reqShipNodeValid = true;
		}

		String enterpriseCode = eUser.getAttribute("EnterpriseCode");
		String customerMasterOrgCode = "";

		Element orgDetailsInput = YFCDocument.createDocument("Organization").getDocument().getDocumentElement();
		orgDetailsInput.setAttribute("OrganizationCode", eUser.getAttribute("OrganizationKey"));
		Element orgDetailsOutput = null;
		try {
			orgDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("isf.login.getOrganizationDetails", orgDetailsInput, uiContext);
			// The user's organization's PrimaryEnterpriseKey replaces the user's EnterpriseCode;
			// it later serves as the owner organization when listing nodes for team access.
			enterpriseCode = orgDetailsOutput.getAttribute("PrimaryEnterpriseKey");
		} catch (Exception e) {
			// Any failure while reading the user's organization is reported as a missing ship
			// node.
			response = createFailureResponseAndSetErrorAttrs(response, uiContext, "login_failed_shipnode_not_present_authorization_error",
					reqShipNode, reqLocaleCode, reqEnterpriseCode, landingpage);
			return response;
		}

		// fetch the userhierarchy shipnodelist to user shipnode list
		Element userHierarchyInput = YFCDocument.createDocument("User").getDocument().getDocumentElement();
		userHierarchyInput.setAttribute("Loginid", eUser.getAttribute("Loginid"));
		Element userHierarchyOutput = null;
		try {
			// The hierarchy output is needed both for node validation and, further down, for the
			// user's contact details.
			userHierarchyOutput = (Element) SCUIMashupHelper.invokeMashup("isf.login.getUserHierarchyForShipNodeList", userHierarchyInput, uiContext);
		} catch (Exception e) {
			response = createFailureResponseAndSetErrorAttrs(response, uiContext, "login_failed_shipnode_or_team_configuration_error",
					reqShipNode, reqLocaleCode, reqEnterpriseCode, landingpage);
			return response;
		}

		// validate the user shipnode list against the request shipnode
		if (isReqShipNodePresent && userHierarchyOutput != null && !reqShipNodeValid) {
			NodeList shipnodes = userHierarchyOutput.getElementsByTagName("ShipNode");
			shipNodeCount = shipnodes.getLength();
			for (int i = 0; i < shipnodes.getLength(); i++) {
				Element shipnode = (Element) shipnodes.item(i);
				if (reqShipNode.equals(shipnode.getAttribute("ShipNode"))) {
					reqShipNodeValid = true;
					break;
				}
			}
			// for the user with team and without shipnodes.
			if (shipNodeCount == 0 && !reqShipNodeValid && !SCUIUtils.isVoid(eUser.getAttribute("DataSecurityGroupId"))) {
				Element teamDetails_input = YFCDocument.createDocument("Team").getDocument().getDocumentElement();
				teamDetails_input.setAttribute("TeamId", eUser.getAttribute("DataSecurityGroupId"));
				String userOrgCode = eUser.getAttribute("OrganizationKey");
				Element teamDetails_output = (Element) SCUIMashupHelper.invokeMashup("isf.login.getTeamDetails", teamDetails_input, uiContext);

				// Access mode "01" accepts the requested node if it appears among nodes owned by
				// enterpriseCode.
				if ("01".equals(teamDetails_output.getAttribute("ShipNodeAccessMode"))) {
					Element nodeListInput = YFCDocument.createDocument("ShipNode").getDocument().getDocumentElement();
					Element eOwnerOrg = SCXmlUtil.createChild(nodeListInput, "OwnerOrganization");
					eOwnerOrg.setAttribute("OrganizationCode", enterpriseCode);
					Element nodeList_output = (Element) SCUIMashupHelper.invokeMashup("isf.login.getShipNode", nodeListInput, uiContext);

					shipnodes = null;
					shipnodes = nodeList_output.getElementsByTagName("ShipNode");
					for (int i = 0; i < shipnodes.getLength(); i++) {
						Element shipnode = (Element) shipnodes.item(i);
						if (reqShipNode.equals(shipnode.getAttribute("ShipNode"))) {
							reqShipNodeValid = true;
							break;
						}
					}
				} else if ("02".equals(teamDetails_output.getAttribute("ShipNodeAccessMode")) && userOrgCode.equals(reqShipNode)) {
					reqShipNodeValid = true;
				}

			}
		}

		// Runs whatever the ship node outcome below, so the session entry it sets can exist even
		// when login then fails.
		setCurrentUserIBMID(uiContext);

		if (userHierarchyOutput != null) {
			Element contactPersonInfo = SCXmlUtil.getChildElement(userHierarchyOutput, "ContactPersonInfo", true);
			String emailAddress = contactPersonInfo.getAttribute("EMailID");
			// A blank email is stored as "" so the session never holds null for EmailID.
			if (SCUIUtils.isVoid(emailAddress)) {
				emailAddress = "";
			}
			ISFSessionUtils.setObjInSession(uiContext.getSession(), "EmailID", emailAddress);
			ISFSessionUtils.setObjInSession(uiContext.getSession(), "UserContact", contactPersonInfo);
		}
		
		// Rejects a requested node that no rule above matched.
		if (isReqShipNodePresent && !reqShipNodeValid) {
			response = createFailureResponseAndSetErrorAttrs(response, uiContext, "login_failed_shipnode_authorization_error", reqShipNode, reqLocaleCode, reqEnterpriseCode, landingpage);
			return response;
		}
		// Also rejects when neither the request nor the user supplies a node; for example, user
		// ShipNode "" and no StoreId parameter.
		if (!isUserAssignedtoShipNode && !isReqShipNodePresent) {
			response = createFailureResponseAndSetErrorAttrs(response, uiContext, "login_failed_shipnode_not_present_authorization_error", reqShipNode, reqLocaleCode, reqEnterpriseCode, landingpage);
			return response;
		}

		// Locale fallback chain: request value, then the user's Localecode, then the current
		// organization's LocaleCode; with StoreLocaleCode empty and user Localecode "en_US",
		// "en_US" is used.
		String localeCode = !SCUIUtils.isVoid(reqLocaleCode) ? reqLocaleCode : eUser.getAttribute("Localecode");
		localeCode = !SCUIUtils.isVoid(localeCode) ? localeCode : eCurrentOrg.getAttribute("LocaleCode");
		// The chosen node is written back onto eUser, which is later saved as CurrentUser.
		String shipNode = !SCUIUtils.isVoid(reqShipNode) ? reqShipNode : eUser.getAttribute("ShipNode");
		eUser.setAttribute("ShipNode", shipNode);
		eUser.setAttribute("Localecode", localeCode);

		SCUIPlatformUtils.changeLocaleForUser(uiContext, localeCode);

		Element storeDetailsInput = YFCDocument.createDocument("Organization").getDocument().getDocumentElement();
		// The store is looked up as an organization whose code equals the ship node code.
		storeDetailsInput.setAttribute("OrganizationCode", shipNode);
		Element storeDetailsOutput = null;
		Element shipNodeAddress = null;
		String storeName = "";
		String storeBillingAddressKey = "";
		String storeEnterpriseCode = "";
		try {
			storeDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("isf.login.getStoreDetails", storeDetailsInput, uiContext);
			storeName = storeDetailsOutput.getAttribute("OrganizationName");
			storeBillingAddressKey = storeDetailsOutput.getAttribute("BillingAddressKey");
			storeEnterpriseCode = storeDetailsOutput.getAttribute("PrimaryEnterpriseKey");
			Element eNode = SCXmlUtil.getChildElement(storeDetailsOutput, "Node");
			// Without a Node child or its ShipNodePersonInfo, shipNodeAddress stays null, and the
			// login ends with the invalid-address error.
			if (!SCUIUtils.isVoid(eNode)) {
				shipNodeAddress = SCXmlUtil.getChildElement(eNode, "ShipNodePersonInfo");
			}
		} catch (Exception e) {
			response = createFailureResponseAndSetErrorAttrs(response, uiContext, "login_failed_shipnode_not_present_authorization_error",
					reqShipNode, reqLocaleCode, reqEnterpriseCode, landingpage);
			return response;
		}

		// The customer master code is fetched only when the store has a primary enterprise;
		// otherwise it stays "".
		if (!SCUIUtils.isVoid(storeEnterpriseCode)) {
			Element inputForEnterpriseDetails = YFCDocument.createDocument("Organization").getDocument().getDocumentElement();
			inputForEnterpriseDetails.setAttribute("OrganizationCode", storeEnterpriseCode);
			Element entDetailsOutput = (Element) SCUIMashupHelper.invokeMashup("isf.login.getOrganizationDetails", inputForEnterpriseDetails, uiContext);
			customerMasterOrgCode = entDetailsOutput.getAttribute("CustomerMasterOrganizationCode");
		}

		Element inputLocaleCode = YFCDocument.createDocument("Locale").getDocument().getDocumentElement();
		// then get the time zone for the store's locale code
		inputLocaleCode.setAttribute("Localecode", storeDetailsOutput.getAttribute("LocaleCode"));
		Element localeCodeOutput = (Element) SCUIMashupHelper.invokeMashup("isf.login.getLocaleList", inputLocaleCode, uiContext);
		// Only the first Locale child of the list output is read.
		Element localeListElement = SCXmlUtil.getChildElement(localeCodeOutput, "Locale");
		String localeTimeZone = localeListElement.getAttribute("Timezone");

		YFCElement eStore = YFCDocument.createDocument("Store").getDocumentElement();
		eStore.setAttribute("ShipNode", shipNode);
		eStore.setAttribute("LocaleCode", localeCode);
		eStore.setAttribute("LocaleTimeZone", localeTimeZone);
		// Both enterprise attributes take the store's primary enterprise, not the EnterpriseCode
		// from the request.
		eStore.setAttribute("EnterpriseCode", storeEnterpriseCode);
		eStore.setAttribute("StoreEnterpriseCode", storeEnterpriseCode);
		// StoreLocaleCode comes from the current organization, while LocaleCode above is the
		// user's chosen locale.
		eStore.setAttribute("StoreLocaleCode", eCurrentOrg.getAttribute("LocaleCode"));
		eStore.setAttribute("StoreName", storeName);
		eStore.setAttribute("BillingAddressKey", storeBillingAddressKey);
		eStore.setAttribute("CustomerMasterOrganizationCode", customerMasterOrgCode);
		eStore.setAttribute("BusinessCalendarKey", storeDetailsOutput.getAttribute("BusinessCalendarKey"));
		eStore.setAttribute("CapacityOrganizationCode", storeDetailsOutput.getAttribute("CapacityOrganizationCode"));

		// the store needs a ship node address for the login to succeed
		if (!SCUIUtils.isVoid(shipNodeAddress)) {
			// eStore is its document's root, so the address is copied in as a child of the Store
			// element.
			SCXmlUtil.importElement(eStore.getOwnerDocument().getDocument().getDocumentElement(), shipNodeAddress);

			Element getDocumentType = SCXmlUtil.createDocument("DocTypeDeter").getDocumentElement();
			Element getDocumentTypeOutput = (Element) SCUIMashupHelper.invokeMashup("isf.login.getDocumentType", getDocumentType, uiContext);
			// Only SALES_ORDER and RETURN_ORDER names are mapped to codes; other entries are
			// ignored, and if a name repeats the last entry wins.
			Iterator<Element> iterator = SCXmlUtil.getChildren(getDocumentTypeOutput);
			while (iterator.hasNext()) {
				Element eDocTypeDeter = iterator.next();
				String sDocumentTypeName = eDocTypeDeter.getAttribute("DocumentTypeName");
				if ("SALES_ORDER".equals(sDocumentTypeName)) {
					eStore.setAttribute("SalesOrderDocType", eDocTypeDeter.getAttribute("DocumentType"));
				} else if ("RETURN_ORDER".equals(sDocumentTypeName)) {
					eStore.setAttribute("ReturnOrderDocType", eDocTypeDeter.getAttribute("DocumentType"));
				}
			}

			// These session writes happen only on the success path, after every check has passed.
			ISFSessionUtils.setObjInSession(uiContext.getSession(), "DocumentTypes", getDocumentTypeOutput);
			ISFSessionUtils.setObjInSession(uiContext.getSession(), "CurrentStore", eStore);
			ISFSessionUtils.setObjInSession(uiContext.getSession(), "CurrentShipNode", shipNode);
			ISFSessionUtils.setObjInSession(uiContext.getSession(), "CurrentLocale", localeCode);
			ISFSessionUtils.setObjInSession(uiContext.getSession(), "CurrentShipNodeName", storeName);
			ISFSessionUtils.setObjInSession(uiContext.getSession(), "CurrentUser", eUser);
			return response;
		} else {
			response = createFailureResponseAndSetErrorAttrs(response, uiContext, "login_failed_shipnode_invalid_address", reqShipNode, reqLocaleCode, reqEnterpriseCode, landingpage);
			return response;
		}

	}

	/**
	 * Ensure that we do not hold null strings
	 * 
	 * @param value String to test
	 * @return the original string if not null, the empty string if null
	 */
	protected String ensureNotNull(String value) {
		if (value == null) {
			return "";
		}
		return value;
	}

	/**
	 * Turns the current response into a login failure and copies the requested store, locale,
	 * enterprise and landing page onto the request under the same names as the parameters.
	 */
	protected SCUISecurityResponse createFailureResponseAndSetErrorAttrs(SCUISecurityResponse response, SCUIContext uiContext, String errorMsg, String reqShipNode,
			String reqLocaleCode, String reqEnterpriseCode, String landingPage) {

		// A new response is built only when the current one still reports success and has no
		// forward URL; otherwise the passed object is reused and overwritten.
		if (response.getReturnStatus() && response.getForwardURL() == null) {
			response = new SCUISecurityResponse();
		}
		response.setReturnStatus(false);
		response.setErrorMessage(errorMsg);
		String loginPage = SCUIPlatformUtils.getLoginPage(uiContext);
		// The forward is set only when a login page is configured; otherwise the response carries
		// just the failed status and message.
		if (!SCUIUtils.isVoid(loginPage)) {
			response.setForwardURL(loginPage);
		}
		uiContext.getRequest().setAttribute("ERROR_MESSAGE", errorMsg);
		uiContext.getRequest().setAttribute("StoreId", reqShipNode);
		uiContext.getRequest().setAttribute("StoreLocaleCode", reqLocaleCode);
		uiContext.getRequest().setAttribute("EnterpriseCode", reqEnterpriseCode);
		uiContext.getRequest().setAttribute("landingpage", landingPage);

		return response;
	}

	/**
	 * Nothing is cleaned up when a session ends.
	 */
	public void sessionDestroyed(HttpSessionEvent sessionEvent) {

	}

	/**
	 * Stores the caller's security name as CURRENT_USER_IBMID, but only when the server property
	 * yfs.ibmid.authentication.enabled and the JVM system property "prod" are both true.
	 */
	private void setCurrentUserIBMID(SCUIContext uiContext) {
		String isProdEnv = System.getProperty("prod");

		// Defaults to "N", so if the property mashup fails the lookup is skipped.
		String ibmidEnabled = "N";
		Element getPropertyInput = YFCDocument.createDocument("GetProperty").getDocument().getDocumentElement();
		getPropertyInput.setAttribute("PropertyName", "yfs.ibmid.authentication.enabled");
		Element getPropertyOutput = null;
		try {
			getPropertyOutput = (Element) SCUIMashupHelper.invokeMashup("isf.login.getPropertyvalue", getPropertyInput, uiContext);
			ibmidEnabled = getPropertyOutput.getAttribute("PropertyValue");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!SCUIUtils.isVoid(ibmidEnabled) && SCUIUtils.isTrue(ibmidEnabled)) {
			if (!SCUIUtils.isVoid(isProdEnv) && SCUIUtils.isTrue(isProdEnv)) {
				try {
					String ibmid = null;
					Subject subject = WSSubject.getCallerSubject();
					if (subject != null) {
						Set publicCredentialSet = subject.getPublicCredentials();
						if (publicCredentialSet != null) {
							Iterator i = publicCredentialSet.iterator();
							// The loop does not stop at the first WSCredential; with several, the
							// last readable security name is kept.
							while (i.hasNext()) {
								Object o = i.next();
								if (o instanceof com.ibm.websphere.security.cred.WSCredential) {
									WSCredential cred = (WSCredential) o;
									try {
										ibmid = cred.getSecurityName();
									} catch (Exception e) {
										// A credential that cannot be read is skipped, and any
										// name already found is kept.
										System.out.println("Error getting credential details");
									}
								}
							}
						}
					}
					// Nothing is written when no name was found, so any earlier session value is
					// left as it was.
					if (!SCUIUtils.isVoid(ibmid)) {
						ISFSessionUtils.setObjInSession(uiContext.getSession(), "CURRENT_USER_IBMID", ibmid);
					}
				} catch (WSSecurityException e) {
					// A failure to get the caller subject is only printed; the session is left
					// unchanged and login continues.
					e.printStackTrace();
				}
			}
		}
	}

}
