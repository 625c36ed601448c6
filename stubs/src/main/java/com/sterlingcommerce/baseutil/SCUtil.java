/* Stand-in for the outside framework's general utility class: only the members this project calls. */
package com.sterlingcommerce.baseutil;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SCUtil {

	private SCUtil() {
	}

	/**
	 * True for null, a String that is empty or only whitespace, an empty NodeList, an empty array,
	 * collection or map. Any other non-null object (an Element, for one) is not void.
	 */
	public static boolean isVoid(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof String) {
			return ((String) obj).trim().isEmpty();
		}
		if (obj instanceof Node) {
			// A DOM element is a NodeList of its children too; an element is void only when null.
			return false;
		}
		if (obj instanceof NodeList) {
			return ((NodeList) obj).getLength() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		return false;
	}

	/** Null-safe: two nulls are equal, a null and a non-null are not. */
	public static boolean equals(String a, String b) {
		if (a == null) {
			return b == null;
		}
		return a.equals(b);
	}
}
