/* Stand-in for the outside platform's JSON-to-XML utility: only the members this project calls. */
package com.ibm.sterling.afc.jsonutil;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sterlingcommerce.baseutil.SCXmlUtil;

/**
 * JSON text to XML. The rules (the reverse of SCUIJSONUtils' XML to JSON):
 * - the top-level value becomes the root element, named rootName;
 * - in an object, a string, number or boolean member becomes an attribute (its JSON text, e.g.
 *   2 gives "2", true gives "true"); an object member becomes a child element named by the key;
 *   an array member becomes one child element named by the key per item; a null member is left
 *   out; a member named "#text" becomes the element's text;
 * - an array item that is an object fills its element as above; a string, number or boolean item
 *   becomes the text of its element (so {"a":["x","y"]} gives <a>x</a><a>y</a>); an item that is
 *   itself an array gives an element holding one element per inner item, all named by the key;
 *   a null item is left out;
 * - a top-level array gives a root named rootName + "List" whose items are elements named
 *   rootName (so a list reply and a single-object reply of the same SIM call can both be read with
 *   getElementsByTagName(rootName), and the root's name tells which it was);
 * - a top-level string, number or boolean becomes the root's text.
 */
public class PLTJSONUtils {

	private PLTJSONUtils() {
	}

	/** Converts JSON text (object, array or scalar) into a new document whose root is rootName. */
	public static Document getDocFromJSON(String json, String rootName) throws JSONException {
		Object value = parse(json);
		try {
			Document doc = SCXmlUtil.createDocument(value instanceof JSONArray ? rootName + "List" : rootName);
			Element root = doc.getDocumentElement();
			if (value instanceof JSONArray) {
				addItems(root, rootName, (JSONArray) value);
			} else {
				fill(root, value);
			}
			return doc;
		} catch (DOMException e) {
			throw new JSONException("JSON cannot be turned into XML: " + e.getMessage(), e);
		}
	}

	/** Parses JSON text holding an object, an array or a single scalar value. */
	private static Object parse(String json) throws JSONException {
		if (json == null) {
			throw new JSONException("No JSON text");
		}
		String text = json.trim();
		if (text.startsWith("{")) {
			return new JSONObject(text);
		}
		if (text.startsWith("[")) {
			return new JSONArray(text);
		}
		// A scalar: wrapped in an array so the same parser reads it.
		JSONArray wrapper = new JSONArray("[" + text + "]");
		if (wrapper.size() != 1) {
			throw new JSONException("Not a single JSON value");
		}
		return wrapper.get(0);
	}

	/** Puts a JSON value into an element: an object's members, or a scalar as text. */
	private static void fill(Element element, Object value) {
		if (value == null) {
			return;
		}
		if (value instanceof JSONObject) {
			JSONObject obj = (JSONObject) value;
			for (String key : obj.keySet()) {
				Object member = obj.opt(key);
				if (member == null) {
					continue;
				}
				if (member instanceof JSONObject) {
					fill(SCXmlUtil.createChild(element, key), member);
				} else if (member instanceof JSONArray) {
					addItems(element, key, (JSONArray) member);
				} else if ("#text".equals(key)) {
					element.appendChild(element.getOwnerDocument().createTextNode(String.valueOf(member)));
				} else {
					element.setAttribute(key, String.valueOf(member));
				}
			}
		} else {
			element.appendChild(element.getOwnerDocument().createTextNode(String.valueOf(value)));
		}
	}

	/** One child element named name per array item. */
	private static void addItems(Element parent, String name, JSONArray array) {
		for (int i = 0; i < array.size(); i++) {
			Object item = array.get(i);
			if (item == null) {
				continue;
			}
			Element child = SCXmlUtil.createChild(parent, name);
			if (item instanceof JSONArray) {
				addItems(child, name, (JSONArray) item);
			} else {
				fill(child, item);
			}
		}
	}
}
