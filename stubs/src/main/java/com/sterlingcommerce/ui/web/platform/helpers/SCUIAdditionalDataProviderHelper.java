/* Stand-in for the outside web framework's data-provider registry. It reads a file of the
 * layout <DataProviders><DataProvider Class="..."><Element Name="Shipment"/>
 * <Attribute Name="Timezone"/></DataProvider></DataProviders>; after each mashup call, every
 * element of the output whose tag is a listed Element name, or that carries a listed
 * Attribute, is handed to the provider. */
package com.sterlingcommerce.ui.web.platform.helpers;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SCUIAdditionalDataProviderHelper {

	private static final List<Element> DEFINITIONS = new ArrayList<Element>();

	private static final List<ISCUIAdditionalDataProvider> PROVIDERS = new ArrayList<ISCUIAdditionalDataProvider>();

	public static synchronized void loadAdditionalDataProvidersXML(String path, ServletContext servletContext) {
		InputStream in = servletContext.getResourceAsStream(path);
		Document doc = in == null ? null : SCXmlUtil.createFromStream(in);
		if (doc == null) {
			throw new SCUIException("Unable to read data providers file " + path);
		}
		DEFINITIONS.clear();
		PROVIDERS.clear();
		for (Element def : SCXmlUtil.getChildren(doc.getDocumentElement(), "DataProvider")) {
			try {
				PROVIDERS.add((ISCUIAdditionalDataProvider) Class.forName(def.getAttribute("Class"), true,
						Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance());
				DEFINITIONS.add(def);
			} catch (ReflectiveOperationException e) {
				throw new SCUIException("Unable to load data provider " + def.getAttribute("Class"));
			}
		}
	}

	public static void addAdditionalData(SCUIContext uiContext, Element apiInput, Element apiOutput) {
		List<Element> elements = new ArrayList<Element>();
		elements.add(apiOutput);
		NodeList all = apiOutput.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			elements.add((Element) all.item(i));
		}
		for (int p = 0; p < PROVIDERS.size(); p++) {
			for (Element element : elements) {
				if (matches(DEFINITIONS.get(p), element)) {
					PROVIDERS.get(p).addAdditionalData(uiContext, apiInput, apiOutput, element);
				}
			}
		}
	}

	private static boolean matches(Element definition, Element element) {
		for (Element name : SCXmlUtil.getChildren(definition, "Element")) {
			if (name.getAttribute("Name").equals(element.getNodeName())) {
				return true;
			}
		}
		for (Element name : SCXmlUtil.getChildren(definition, "Attribute")) {
			if (element.hasAttribute(name.getAttribute("Name"))) {
				return true;
			}
		}
		return false;
	}
}
