/* Stand-in for the outside web framework's sign-in. It takes UserId (no password check), asks the
 * order-management stand-in (API login) for the users, and picks the User whose Loginid matches:
 * <Login><User Loginid=".." ShipNode=".." ...><Resources><Resource ResourceId=".."/></Resources>
 * <Organization LocaleCode=".."/><Enterprise CatalogOrganizationCode=".."/>
 * <PageSizes><PageSize Type=".." Size=".."/></PageSizes></User></Login>.
 * It sets the session's CurrentUser, CurrentOrganization, CurrentEnterprise, USER_JWT and the
 * resource ids and the page sizes, calls (as a JAAS caller whose credential names the user) the
 * post-authentication provider named by the context-param
 * scui-post-auth-provider, and redirects to the page of the home-page provider
 * (scui-home-page-provider) or, on failure, to the forward URL with ERROR_MESSAGE. */
package com.sterlingcommerce.ui.web.platform.security;

import com.ibm.websphere.security.cred.WSCredential;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIHomePageProvider;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIPostAuthenticationProvider;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.sterlingcommerce.ui.web.framework.security.SCUISecurityResponse;
import com.sterlingcommerce.ui.web.platform.mashup.SCUIXAPIMashup;
import com.sterlingcommerce.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.dom.YFCDocument;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

public class SCUILoginServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		SCUIContext uiContext = new SCUIContext(request, response, getServletContext());
		String userId = request.getParameter("UserId");
		Element login = SCXmlUtil.createDocument("Login").getDocumentElement();
		login.setAttribute("LoginID", userId);
		Element user = null;
		Element answer = SCUIXAPIMashup.callApi("login", "login", login);
		for (Element candidate : SCXmlUtil.getChildren(answer, "User")) {
			if (candidate.getAttribute("Loginid").equals(userId)) {
				user = candidate;
			}
		}
		SCUISecurityResponse securityResponse = new SCUISecurityResponse();
		if (user == null) {
			securityResponse.setReturnStatus(false);
			securityResponse.setErrorMessage("login_failed");
			securityResponse.setForwardURL(SCUIPlatformUtils.getLoginPage(uiContext));
		} else {
			HttpSession session = uiContext.getSession();
			session.setAttribute("CurrentOrganization", yfc(SCXmlUtil.getChildElement(user, "Organization", true)));
			session.setAttribute("CurrentEnterprise", yfc(SCXmlUtil.getChildElement(user, "Enterprise", true)));
			List<String> resources = new ArrayList<String>();
			for (Element resource : SCXmlUtil.getChildren(SCXmlUtil.getChildElement(user, "Resources", true), "Resource")) {
				resources.add(resource.getAttribute("ResourceId"));
			}
			session.setAttribute(SCUIAuthorizationHelper.RESOURCES, resources);
			Map<String, String> pageSizes = new HashMap<String, String>();
			for (Element pageSize : SCXmlUtil.getChildren(SCXmlUtil.getChildElement(user, "PageSizes", true), "PageSize")) {
				pageSizes.put(pageSize.getAttribute("Type"), pageSize.getAttribute("Size"));
			}
			session.setAttribute("PageSizes", pageSizes);
			session.setAttribute("CurrentUser", yfc(user));
			session.setAttribute("USER_JWT", SCUIPlatformUtils.refreshJWT(uiContext));
			request.setAttribute("SCUI_SECURITY_RESPONSE", securityResponse);
			ISCUIPostAuthenticationProvider provider = SCUIPlatformUtils.newProvider(getServletContext(), "scui-post-auth-provider");
			provider.init();
			// The provider runs as the signed-in caller, whose credential carries the user id.
			Subject caller = new Subject();
			caller.getPublicCredentials().add((WSCredential) () -> userId);
			securityResponse = Subject.doAs(caller, (PrivilegedAction<SCUISecurityResponse>) () -> provider.postAuthenticate(uiContext));
		}
		String contextPath = request.getContextPath();
		if (securityResponse.getReturnStatus()) {
			ISCUIHomePageProvider homePageProvider = SCUIPlatformUtils.newProvider(getServletContext(), "scui-home-page-provider");
			response.sendRedirect(contextPath + homePageProvider.getHomePagePath(uiContext));
		} else {
			response.sendRedirect(contextPath + securityResponse.getForwardURL() + "?ERROR_MESSAGE="
					+ URLEncoder.encode(String.valueOf(securityResponse.getErrorMessage()), "UTF-8"));
		}
	}

	private static Object yfc(Element element) {
		return YFCDocument.getDocumentFor(SCXmlUtil.getString(element)).getDocumentElement();
	}
}
