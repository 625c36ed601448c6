/* Stand-in for the outside framework's XML utility class: only the members this project calls. The
 * work is done by the JDK's DOM, XPath and transformer implementations. */
package com.sterlingcommerce.baseutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Conventions kept by every member:
 * - an absent attribute reads as "" (never null), and so does any attribute of a null element;
 * - getters that take an element accept null and answer null, "", 0, false or an empty list;
 * - XPaths are evaluated by javax.xml.xpath with the given element as the context node, so a
 *   relative path ("A/B", "@X") starts at the element and "//A/B" searches its whole document.
 */
public class SCXmlUtil {

	// The JDK's own implementations, whatever other DOM implementation is on the class path.
	private static final DocumentBuilderFactory BUILDER_FACTORY = newBuilderFactory();

	private static final TransformerFactory TRANSFORMER_FACTORY = TransformerFactory.newDefaultInstance();

	private static final XPathFactory XPATH_FACTORY = XPathFactory.newDefaultInstance();

	private SCXmlUtil() {
	}

	// ---------------------------------------------------------------- documents

	public static Document createDocument() {
		return newBuilder().newDocument();
	}

	public static Document createDocument(String rootName) {
		Document doc = createDocument();
		doc.appendChild(doc.createElement(rootName));
		return doc;
	}

	/** Parses XML text. Null gives null; text that is not XML throws IllegalArgumentException. */
	public static Document createFromString(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			return newBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (SAXException | IOException e) {
			throw new IllegalArgumentException("Not valid XML: " + e.getMessage(), e);
		}
	}

	/** Parses an XML stream (and closes it). Null when the stream is null or not XML. */
	public static Document createFromStream(InputStream stream) {
		if (stream == null) {
			return null;
		}
		try {
			return newBuilder().parse(stream);
		} catch (SAXException | IOException e) {
			return null;
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}

	private static DocumentBuilderFactory newBuilderFactory() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			return factory;
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static DocumentBuilder newBuilder() {
		try {
			DocumentBuilder builder;
			synchronized (BUILDER_FACTORY) {
				builder = BUILDER_FACTORY.newDocumentBuilder();
			}
			// Parse errors are reported through the exception only, not printed.
			builder.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException e) {
				}

				public void error(SAXParseException e) throws SAXException {
					throw e;
				}

				public void fatalError(SAXParseException e) throws SAXException {
					throw e;
				}
			});
			return builder;
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- text form

	/** The XML text of an element or document, without an XML declaration and not indented. */
	public static String getString(Node node) {
		if (node == null) {
			return null;
		}
		try {
			Transformer t;
			synchronized (TRANSFORMER_FACTORY) {
				t = TRANSFORMER_FACTORY.newTransformer();
			}
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- attributes

	/** The attribute's value; "" when it is absent or the element is null. */
	public static String getAttribute(Element element, String name) {
		if (element == null) {
			return "";
		}
		return element.getAttribute(name);
	}

	public static boolean hasAttribute(Element element, String name) {
		return element != null && element.hasAttribute(name);
	}

	/** Sets the attribute to the value's text (String.valueOf, so 2 gives "2" and 2.5 gives "2.5";
	 * a Boolean gives "Y" or "N"); a null value removes it. A null element is left alone. */
	public static void setAttribute(Element element, String name, Object value) {
		if (element == null) {
			return;
		}
		if (value == null) {
			element.removeAttribute(name);
		} else {
			element.setAttribute(name, value instanceof Boolean ? ((Boolean) value ? "Y" : "N") : String.valueOf(value));
		}
	}

	/** Copies every attribute of from onto to (same names, values overwritten). */
	public static void setAttributes(Element from, Element to) {
		if (from == null || to == null) {
			return;
		}
		NamedNodeMap attrs = from.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr attr = (Attr) attrs.item(i);
			to.setAttribute(attr.getName(), attr.getValue());
		}
	}

	/** The attribute as an int; 0 when absent or not a number ("2.0" reads as 2). */
	public static int getIntAttribute(Element element, String name) {
		return getIntAttribute(element, name, 0);
	}

	public static int getIntAttribute(Element element, String name, int defaultValue) {
		String value = getAttribute(element, name).trim();
		if (value.isEmpty()) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(value);
			} catch (NumberFormatException e2) {
				return defaultValue;
			}
		}
	}

	/** The attribute as a double; 0.0 when absent or not a number. */
	public static double getDoubleAttribute(Element element, String name) {
		return getDoubleAttribute(element, name, 0.0);
	}

	public static double getDoubleAttribute(Element element, String name, double defaultValue) {
		String value = getAttribute(element, name).trim();
		if (value.isEmpty()) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** Never null: true when the attribute is "Y" or "true" (any case), false otherwise. */
	public static Boolean getBooleanAttribute(Element element, String name) {
		return Boolean.valueOf(getBooleanAttribute(element, name, false));
	}

	/** The default is used only when the attribute is absent or blank. */
	public static boolean getBooleanAttribute(Element element, String name, boolean defaultValue) {
		String value = getAttribute(element, name);
		if (value.trim().isEmpty()) {
			return defaultValue;
		}
		return getBoolean(value);
	}

	/** True for "Y" or "true" (any case, trimmed); false for anything else and for null. */
	public static boolean getBoolean(String value) {
		if (value == null) {
			return false;
		}
		String v = value.trim();
		return "Y".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v);
	}

	// ---------------------------------------------------------------- children

	public static Element createChild(Element parent, String name) {
		Element child = parent.getOwnerDocument().createElement(name);
		parent.appendChild(child);
		return child;
	}

	/** The first child element with that tag; null when there is none or parent is null. */
	public static Element getChildElement(Element parent, String name) {
		return getChildElement(parent, name, false);
	}

	/** As getChildElement(parent, name), creating the child when it is missing and create is true
	 * (parent must then be non-null). */
	public static Element getChildElement(Element parent, String name, boolean create) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
				return (Element) n;
			}
		}
		return create ? createChild(parent, name) : null;
	}

	public static Element getFirstChildElement(Element parent) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	public static Element getLastChildElement(Element parent) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getLastChild(); n != null; n = n.getPreviousSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The child elements in document order (a snapshot; empty for null). */
	public static List<Element> getChildrenList(Element parent) {
		return getChildren(parent, null);
	}

	/** Iterator over the child elements (a snapshot, so removing nodes while iterating is safe). */
	public static Iterator<Element> getChildren(Element parent) {
		return getChildrenList(parent).iterator();
	}

	/** The child elements with that tag (all children when name is null); empty for null parent. */
	public static ArrayList<Element> getChildren(Element parent, String name) {
		ArrayList<Element> list = new ArrayList<Element>();
		if (parent == null) {
			return list;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || n.getNodeName().equals(name))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- XPath

	/** The elements the XPath selects from the element (e.g. "MashupRef" = its MashupRef
	 * children); empty for a null element or no match. */
	public static ArrayList<Element> getElements(Element element, String xpath) {
		ArrayList<Element> list = new ArrayList<Element>();
		if (element == null) {
			return list;
		}
		NodeList nodes = (NodeList) evaluate(element, xpath, XPathConstants.NODESET);
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	/** The first element the XPath selects; null when none (or the element is null). */
	public static Element getXpathElement(Element element, String xpath) {
		if (element == null) {
			return null;
		}
		Node node = (Node) evaluate(element, xpath, XPathConstants.NODE);
		return (node != null && node.getNodeType() == Node.ELEMENT_NODE) ? (Element) node : null;
	}

	/** The text of what the XPath selects (e.g. "Status/@Status"); "" when nothing matches. */
	public static String getXpathAttribute(Element element, String xpath) {
		if (element == null) {
			return "";
		}
		return (String) evaluate(element, xpath, XPathConstants.STRING);
	}

	private static Object evaluate(Node context, String expression, QName type) {
		XPath xpath;
		synchronized (XPATH_FACTORY) {
			xpath = XPATH_FACTORY.newXPath();
		}
		try {
			return xpath.evaluate(expression, context, type);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException("Bad XPath '" + expression + "': " + e.getMessage(), e);
		}
	}

	// ---------------------------------------------------------------- copying and removing

	/** Deep-copies child (from any document) into parent's document, appends it to parent and
	 * returns the copy. A null child or parent gives null and changes nothing. */
	public static Element importElement(Element parent, Element child) {
		if (parent == null || child == null) {
			return null;
		}
		Element copy = (Element) parent.getOwnerDocument().importNode(child, true);
		parent.appendChild(copy);
		return copy;
	}

	/** A deep copy of the element as the root of a new document; null for null. */
	public static Element getCopy(Element element) {
		if (element == null) {
			return null;
		}
		Document doc = createDocument();
		Element copy = (Element) doc.importNode(element, true);
		doc.appendChild(copy);
		return copy;
	}

	/** Detaches the node from its parent (nothing for null or a node without parent). */
	public static void removeNode(Node node) {
		if (node != null && node.getParentNode() != null) {
			node.getParentNode().removeChild(node);
		}
	}
}
