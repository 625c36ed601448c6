/* Stand-in for the outside web framework's error clean-up utility: only the members this project
 * calls. */
package com.sterlingcommerce.ui.web.framework.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

/**
 * Keeps error details that may be shown to a user: on every Error element (at any depth in the
 * given element, the element itself included) and on every element below an Error, only the
 * attributes named through addAllowedAttribute are kept; the others are removed. Elements that
 * are not Error elements nor inside one (Errors, a wrapper) keep their attributes. Child elements
 * and text are left as they are. With no allowed names registered, Error elements lose all their
 * attributes.
 */
public class SCUIErrorCleanupUtils {

	private static final Set<String> allowedAttributes = ConcurrentHashMap.newKeySet();

	private SCUIErrorCleanupUtils() {
	}

	public static void addAllowedAttribute(String name) {
		if (name != null && !name.trim().isEmpty()) {
			allowedAttributes.add(name.trim());
		}
	}

	/** Cleans the element in place and returns it (null for null). */
	public static Element removeExcessInformationFromErrorElem(Element errors, SCUIContext ctx) {
		if (errors != null) {
			clean(errors, false);
		}
		return errors;
	}

	private static void clean(Element element, boolean insideError) {
		boolean strip = insideError || "Error".equals(element.getNodeName());
		if (strip) {
			NamedNodeMap attrs = element.getAttributes();
			List<String> remove = new ArrayList<String>();
			for (int i = 0; i < attrs.getLength(); i++) {
				String name = attrs.item(i).getNodeName();
				if (!allowedAttributes.contains(name)) {
					remove.add(name);
				}
			}
			for (String name : remove) {
				element.removeAttribute(name);
			}
		}
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				clean((Element) n, strip);
			}
		}
	}
}
