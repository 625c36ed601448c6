/* Stand-in for the outside framework's base helper object: only the members this project calls. */
package com.yantra.yfc.core;

import java.util.Collection;
import java.util.Map;

public class YFCObject {

	/** Null, a blank string, or an empty collection, map or array is void; anything else is not. */
	public static boolean isVoid(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof String) {
			return ((String) o).trim().length() == 0;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		if (o instanceof Object[]) {
			return ((Object[]) o).length == 0;
		}
		return false;
	}
}
