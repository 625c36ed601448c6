/* Stand-in for the outside framework's XML element wrapper: only the members this project calls, over the JDK DOM. */
package com.yantra.yfc.dom;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

public class YFCElement {

	private final Element element;

	/** Wraps a DOM element; changes go through to it. */
	public YFCElement(Element element) {
		if (element == null) {
			throw new IllegalArgumentException("No element to wrap");
		}
		this.element = element;
	}

	/** The live DOM element behind this wrapper. */
	public Element getDOMNode() {
		return element;
	}

	/** The attribute's value, or "" when the element has no such attribute (as in the DOM). */
	public String getAttribute(String name) {
		return element.getAttribute(name);
	}

	/** Sets the attribute; a null value removes it. */
	public void setAttribute(String name, String value) {
		if (value == null) {
			element.removeAttribute(name);
		} else {
			element.setAttribute(name, value);
		}
	}

	public YFCElement createChild(String name) {
		Element child = element.getOwnerDocument().createElement(name);
		element.appendChild(child);
		return new YFCElement(child);
	}

	public YFCDocument getOwnerDocument() {
		return YFCDocument.getDocumentFor(element.getOwnerDocument());
	}

	/** The element and its content as XML text, without a declaration. */
	public String getString() {
		return serialize(element);
	}

	@Override
	public String toString() {
		return getString();
	}

	static String serialize(Element el) {
		if (el == null) {
			return "";
		}
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, "no");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(el), new StreamResult(out));
			return out.toString();
		} catch (TransformerException e) {
			throw new IllegalStateException("Cannot write XML: " + e.getMessage(), e);
		}
	}
}
