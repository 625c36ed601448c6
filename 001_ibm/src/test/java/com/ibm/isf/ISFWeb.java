package com.ibm.isf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.utils.SCUIJSONUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.w3c.dom.Element;

import standin.sim.SIMServer;

/**
 * Starts the web application on its src/main/webapp once per test run and calls mashups the way
 * the pages do: through the mashups action, signed in as storeuser at Store1 with the answers of
 * src/test/resources/apidata. After answers(folder), the order-management stand-in answers from
 * src/test/resources/apidata/folder and a SIM stand-in from src/test/resources/sim/folder.
 */
public final class ISFWeb {

	public static final String DATA = new File("src/test/resources").getAbsolutePath();

	private static String base;

	private static HttpClient client;

	private static boolean signedIn;

	private static String folder = "";

	private static final Map<String, String> SIM = new HashMap<String, String>();

	private ISFWeb() {
	}

	public static synchronized String base() throws Exception {
		if (base == null) {
			Server server = new Server(0);
			WebAppContext app = new WebAppContext();
			app.setContextPath("/fulfil");
			// src/test/webapp adds the host tests' own mashups and an extension file.
			app.setBaseResource(new ResourceCollection(Resource.newResource("src/main/webapp"), Resource.newResource("src/test/webapp")));
			app.setParentLoaderPriority(true);
			app.addServlet(Session.class, "/test/session");
			server.setHandler(app);
			server.start();
			base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/fulfil";
			client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		}
		return base;
	}

	/** Points the order-management stand-in at a folder under src/test/resources. */
	public static void answers(String answerFolder) throws Exception {
		folder = answerFolder;
		if (!SIM.containsKey(folder)) {
			SIM.put(folder, "http://localhost:" + new SIMServer(0, DATA + "/sim/" + folder).start());
		}
		System.setProperty("apidata.dir", DATA + "/apidata/" + folder);
		System.setProperty("yfs.sim.endpointurl", SIM.get(folder));
	}

	public static HttpResponse<String> post(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
		}
		HttpRequest request = HttpRequest.newBuilder(URI.create(base() + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
		return client.send(request, HttpResponse.BodyHandlers.ofString());
	}

	public static HttpResponse<String> get(String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base() + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** The session's attributes, a "name=value" line each, after the line "id=session id". */
	public static String session() throws Exception {
		return get("/test/session").body();
	}

	public static class Session extends HttpServlet {

		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			HttpSession session = request.getSession();
			response.getWriter().println("id=" + session.getId());
			for (String name : Collections.list(session.getAttributeNames())) {
				response.getWriter().println(name + "=" + session.getAttribute(name));
			}
		}
	}

	/** Signs in; the answer is the redirect the sign-in sends. */
	public static HttpResponse<String> login(String user, String store) throws Exception {
		signedIn = false;
		String answerFolder = folder;
		String sim = System.getProperty("yfs.sim.endpointurl");
		answers("");
		try {
			return post("/isf/login.do", "UserId", user, "StoreId", store);
		} finally {
			answers(answerFolder);
			System.setProperty("yfs.sim.endpointurl", sim);
		}
	}

	/** Calls the mashups action with the given scControllerData, signed in as storeuser at Store1. */
	public static HttpResponse<String> action(String controllerData) throws Exception {
		if (!signedIn) {
			assertTrue(login("storeuser", "Store1").headers().firstValue("Location").get().endsWith("/isf/home.do"));
			signedIn = true;
		}
		return post("/isf/mashups.do", "scControllerData", controllerData);
	}

	public static HttpResponse<String> call(String mashupId, String inputXml) throws Exception {
		String input = SCUIJSONUtils.getJSONObjectFromXML(SCXmlUtil.createFromString(inputXml).getDocumentElement()).toString();
		return action("{\"MashupRef\":[{\"mashupId\":\"" + mashupId + "\",\"mashupRefId\":\"r\",\"Input\":" + input + "}]}");
	}

	/** The output of one mashup, as XML; the call must succeed. */
	public static Element mashup(String mashupId, String inputXml) throws Exception {
		HttpResponse<String> response = call(mashupId, inputXml);
		assertEquals("SUCCESS", response.headers().firstValue("X-Mashup-Status").orElse(""), response.body());
		Element root = SCUIJSONUtils.getXmlFromJSON(response.body()).getDocumentElement();
		return SCXmlUtil.getFirstChildElement(SCXmlUtil.getXpathElement(root, "controllerData/MashupRefs/MashupRef/Output"));
	}

	/** The ErrorCode of one failed mashup call. */
	public static String errorCode(String mashupId, String inputXml) throws Exception {
		return SCXmlUtil.getXpathAttribute(error(mashupId, inputXml), "//Error/@ErrorCode");
	}

	/** One mashup call's output and what the stand-ins logged (standard output and error) while it ran. */
	public static final class Logged {

		public Element output;

		public String log;
	}

	public static Logged logged(String mashupId, String inputXml) throws Exception {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		System.setErr(new PrintStream(buf, true));
		Logged call = new Logged();
		try {
			call.output = mashup(mashupId, inputXml);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		call.log = buf.toString();
		return call;
	}

	/** The error of one mashup call, as XML (its Error elements); the call must fail. */
	public static Element error(String mashupId, String inputXml) throws Exception {
		HttpResponse<String> response = call(mashupId, inputXml);
		assertNotEquals("SUCCESS", response.headers().firstValue("X-Mashup-Status").orElse(""), response.body());
		return SCUIJSONUtils.getXmlFromJSON(response.body()).getDocumentElement();
	}
}
