/* Stand-in for the outside JSON library's array class: only the members this project (and the
 * other stand-ins) call. Items keep their order; toString() gives JSON text. */
package org.apache.commons.json;

import java.util.ArrayList;
import java.util.List;

public class JSONArray {

	private final List<Object> items = new ArrayList<Object>();

	public JSONArray() {
	}

	/** Parses JSON text that must hold one array. */
	public JSONArray(String json) throws JSONException {
		Object value = JSONParser.parse(json);
		if (!(value instanceof JSONArray)) {
			throw new JSONException("JSON text is not an array");
		}
		items.addAll(((JSONArray) value).items);
	}

	/** Appends an item (same value kinds as JSONObject.put). */
	public boolean add(Object value) {
		return items.add(value);
	}

	public Object get(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	void write(StringBuilder sb) {
		sb.append('[');
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			JSONObject.writeValue(sb, items.get(i));
		}
		sb.append(']');
	}
}
