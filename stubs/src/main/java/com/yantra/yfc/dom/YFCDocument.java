/* Stand-in for the outside framework's XML document wrapper: only the members this project calls, over the JDK DOM. */
package com.yantra.yfc.dom;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class YFCDocument {

	private final Document document;

	private YFCDocument(Document document) {
		this.document = document;
	}

	/** A new document holding only an empty root element of the given name. */
	public static YFCDocument createDocument(String rootName) {
		Document doc = newBuilder().newDocument();
		doc.appendChild(doc.createElement(rootName));
		return new YFCDocument(doc);
	}

	/** Parses XML text; text that is not XML throws IllegalArgumentException. */
	public static YFCDocument getDocumentFor(String xml) {
		if (xml == null) {
			throw new IllegalArgumentException("No XML to parse");
		}
		try {
			return new YFCDocument(newBuilder().parse(new InputSource(new StringReader(xml))));
		} catch (Exception e) {
			throw new IllegalArgumentException("Not well-formed XML: " + e.getMessage(), e);
		}
	}

	/** Wraps an existing DOM document; changes go through to it. */
	public static YFCDocument getDocumentFor(Document doc) {
		return doc == null ? null : new YFCDocument(doc);
	}

	public YFCElement getDocumentElement() {
		return document.getDocumentElement() == null ? null : new YFCElement(document.getDocumentElement());
	}

	/** The live DOM document behind this wrapper. */
	public Document getDocument() {
		return document;
	}

	/** The document's XML text, without a declaration. */
	@Override
	public String toString() {
		return YFCElement.serialize(document.getDocumentElement());
	}

	static DocumentBuilder newBuilder() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Report faults through the exception only, not on stderr.
			builder.setErrorHandler(new DefaultHandler());
			return builder;
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}
}
