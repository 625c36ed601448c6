/* Stand-in for the outside web framework's order-management ("XAPI") mashup, and for the
 * order-management server itself. execute runs massageInput, the server, then massageOutput.
 * The server stand-in answers from the folder named by the system property apidata.dir: for
 * mashup id M with API name A it returns the file M.xml, else A.xml, else the input unchanged.
 * An answer file is read without its whitespace-only text nodes, as a server's reply has none, so
 * it may be indented. An answer whose root is Errors is thrown as APIManager.XMLExceptionWrapper.
 * It logs each call with its input, applies no template and keeps no state. */
package com.sterlingcommerce.ui.web.platform.mashup;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SCUIXAPIMashup implements ISCUIMashup {

	private static final Logger LOG = LoggerFactory.getLogger("OrderManagementStandIn");

	public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element inputEl = massageInput((Element) input, mashupMetaData, uiContext);
		Element outputEl = callApi(mashupMetaData.getMashupId(), mashupMetaData.getApiName(), inputEl);
		return massageOutput(outputEl, mashupMetaData, uiContext);
	}

	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return inputEl;
	}

	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return outEl;
	}

	/** The order-management server stand-in. */
	public static Element callApi(String mashupId, String apiName, Element input) {
		LOG.info("{} ({}) input: {}", mashupId, apiName, input == null ? "" : SCXmlUtil.getString(input));
		String dir = System.getProperty("apidata.dir");
		File answer = new File(dir == null ? "." : dir, mashupId + ".xml");
		if (!answer.isFile()) {
			answer = new File(dir == null ? "." : dir, apiName + ".xml");
		}
		if (dir == null || !answer.isFile()) {
			return input;
		}
		Document doc;
		try (InputStream in = new FileInputStream(answer)) {
			doc = SCXmlUtil.createFromStream(in);
			NodeList blanks = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//text()[normalize-space()='']", doc, XPathConstants.NODESET);
			for (int i = 0; i < blanks.getLength(); i++) {
				blanks.item(i).getParentNode().removeChild(blanks.item(i));
			}
		} catch (IOException | XPathExpressionException e) {
			throw new IllegalStateException("Unable to read " + answer, e);
		}
		if ("Errors".equals(doc.getDocumentElement().getNodeName())) {
			throw new APIManager.XMLExceptionWrapper(YFCDocument.getDocumentFor(SCXmlUtil.getString(doc.getDocumentElement())).getDocumentElement());
		}
		return doc.getDocumentElement();
	}
}
