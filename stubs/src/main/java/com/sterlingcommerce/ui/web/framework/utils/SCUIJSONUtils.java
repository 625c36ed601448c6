/* Stand-in for the outside web framework's XML/JSON utility class: only the members this project
 * calls. */
package com.sterlingcommerce.ui.web.framework.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.ibm.sterling.afc.jsonutil.PLTJSONUtils;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

/**
 * XML to JSON: an element is an object keyed by its tag, {"Tag": content}, where content is
 * - a JSONObject holding each attribute as a string member and each child element as a member
 *   named by its tag; children whose tag repeats give a JSONArray (in document order), a single
 *   child gives its content directly;
 * - a string, for a leaf element with no attributes and non-blank text (<a>x</a> gives "x");
 * - an empty JSONObject for an element with no attributes, children or text;
 * - an element with attributes or children and also non-blank text keeps the text in a member
 *   named "#text".
 * Paths registered with forceXpathToTransformArray always give a JSONArray (even of one);
 * paths registered with forceXpathToTransformObject never do (only the first element with the
 * repeated tag is kept). A path is the slash-separated tags from the converted element down,
 * starting with that element's own tag: "/Shipments/Shipment" is each Shipment child of a
 * converted Shipments element. A path starting with "//" matches at any depth ("//Error" is
 * every Error element, "//Errors/Error" every Error below an Errors element); a path without a
 * leading slash is read as if it had one. Predicates are not supported.
 *
 * JSON to XML: see PLTJSONUtils (members become attributes, objects and arrays child elements).
 * getXmlFromJSON names the root element "Root" (ROOT_NAME): the request JSON it serves is a bag
 * of members, e.g. {"isMultiAPICall":"N","MashupRef":[...]}, read as
 * <Root isMultiAPICall="N"><MashupRef .../></Root>.
 */
public class SCUIJSONUtils {

	/** The root element name given by getXmlFromJSON. */
	public static final String ROOT_NAME = "Root";

	private static final Set<String> forcedArrays = ConcurrentHashMap.newKeySet();

	private static final Set<String> forcedObjects = ConcurrentHashMap.newKeySet();

	private SCUIJSONUtils() {
	}

	// ---------------------------------------------------------------- registration

	public static void forceXpathToTransformArray(String xpath) {
		String path = normalize(xpath);
		if (path != null) {
			forcedArrays.add(path);
		}
	}

	public static void forceXpathToTransformObject(String xpath) {
		String path = normalize(xpath);
		if (path != null) {
			forcedObjects.add(path);
		}
	}

	/** "/A/B" and "A/B" give "/A/B"; "//B" stays "//B"; blank gives null. */
	private static String normalize(String xpath) {
		if (xpath == null || xpath.trim().isEmpty()) {
			return null;
		}
		String path = xpath.trim();
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		return path;
	}

	private static boolean matches(Set<String> patterns, String path) {
		for (String pattern : patterns) {
			if (pattern.startsWith("//")) {
				String tail = pattern.substring(1);
				if (path.endsWith(tail)) {
					return true;
				}
			} else if (pattern.equals(path)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- XML to JSON

	/** {"Tag": content} for the element (see the class comment); null for null. */
	public static JSONObject getJSONObjectFromXML(Element element) {
		if (element == null) {
			return null;
		}
		String tag = element.getNodeName();
		JSONObject wrapper = new JSONObject();
		try {
			wrapper.put(tag, content(element, "/" + tag));
		} catch (JSONException e) {
			throw new SCUIJSONException(e);
		}
		return wrapper;
	}

	/** As getJSONObjectFromXML(element); the context is not needed by this stand-in. */
	public static JSONObject getJSONObjectFromXML(Element element, SCUIContext ctx) {
		return getJSONObjectFromXML(element);
	}

	/** The JSONObject of an element, or of a document's root element; null for null. */
	public static Object getJSONFromXML(Node node, SCUIContext ctx) {
		if (node instanceof Document) {
			return getJSONObjectFromXML(((Document) node).getDocumentElement());
		}
		return getJSONObjectFromXML((Element) node);
	}

	private static Object content(Element element, String path) throws JSONException {
		NamedNodeMap attrs = element.getAttributes();
		Map<String, List<Element>> children = new LinkedHashMap<String, List<Element>>();
		StringBuilder text = new StringBuilder();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				List<Element> list = children.get(n.getNodeName());
				if (list == null) {
					list = new ArrayList<Element>();
					children.put(n.getNodeName(), list);
				}
				list.add((Element) n);
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			}
		}
		boolean hasText = !text.toString().trim().isEmpty();
		if (attrs.getLength() == 0 && children.isEmpty() && hasText) {
			return text.toString();
		}
		JSONObject obj = new JSONObject();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr attr = (Attr) attrs.item(i);
			obj.put(attr.getName(), attr.getValue());
		}
		for (Map.Entry<String, List<Element>> e : children.entrySet()) {
			String childPath = path + "/" + e.getKey();
			List<Element> list = e.getValue();
			boolean asArray = matches(forcedArrays, childPath)
					|| (list.size() > 1 && !matches(forcedObjects, childPath));
			if (asArray) {
				JSONArray array = new JSONArray();
				for (Element child : list) {
					array.add(content(child, childPath));
				}
				obj.put(e.getKey(), array);
			} else {
				obj.put(e.getKey(), content(list.get(0), childPath));
			}
		}
		if (hasText) {
			obj.put("#text", text.toString());
		}
		return obj;
	}

	/** The JSON text of the object ("null" for null). */
	public static String toString(JSONObject obj) {
		return String.valueOf(obj);
	}

	// ---------------------------------------------------------------- JSON to XML

	/** JSON text to a document whose root is named "Root" (ROOT_NAME); see PLTJSONUtils. */
	public static Document getXmlFromJSON(String json) {
		return getDocFromJSON(json, ROOT_NAME);
	}

	/** JSON text to a document whose root is rootName (rules in PLTJSONUtils); bad JSON throws
	 * SCUIJSONException. */
	public static Document getDocFromJSON(String json, String rootName) {
		try {
			return PLTJSONUtils.getDocFromJSON(json, rootName);
		} catch (JSONException e) {
			throw new SCUIJSONException(e);
		}
	}
}
