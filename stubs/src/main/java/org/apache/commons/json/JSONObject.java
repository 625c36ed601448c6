/* Stand-in for the outside JSON library's object class: only the members this project (and the
 * other stand-ins) call. Members keep their insertion order; toString() gives JSON text. */
package org.apache.commons.json;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class JSONObject {

	private final Map<String, Object> members = new LinkedHashMap<String, Object>();

	public JSONObject() {
	}

	/** Parses JSON text that must hold one object. */
	public JSONObject(String json) throws JSONException {
		Object value = JSONParser.parse(json);
		if (!(value instanceof JSONObject)) {
			throw new JSONException("JSON text is not an object");
		}
		members.putAll(((JSONObject) value).members);
	}

	/**
	 * Adds or replaces a member. Values kept as given: String, Number, Boolean, JSONObject,
	 * JSONArray or null (written as JSON null); anything else is written as its toString() text.
	 */
	public JSONObject put(String key, Object value) throws JSONException {
		if (key == null) {
			throw new JSONException("Null key");
		}
		members.put(key, value);
		return this;
	}

	/** The member's value; a JSONException when there is no such member. */
	public Object get(String key) throws JSONException {
		if (!members.containsKey(key)) {
			throw new JSONException("No member \"" + key + "\"");
		}
		return members.get(key);
	}

	/** The member's value, or null when there is none. */
	public Object opt(String key) {
		return members.get(key);
	}

	public boolean has(String key) {
		return members.containsKey(key);
	}

	/** The member names in insertion order. */
	public Set<String> keySet() {
		return members.keySet();
	}

	public int length() {
		return members.size();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	void write(StringBuilder sb) {
		sb.append('{');
		boolean first = true;
		for (Map.Entry<String, Object> e : members.entrySet()) {
			if (!first) {
				sb.append(',');
			}
			first = false;
			writeString(sb, e.getKey());
			sb.append(':');
			writeValue(sb, e.getValue());
		}
		sb.append('}');
	}

	static void writeValue(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof JSONObject) {
			((JSONObject) value).write(sb);
		} else if (value instanceof JSONArray) {
			((JSONArray) value).write(sb);
		} else if (value instanceof Boolean) {
			sb.append(value.toString());
		} else if (value instanceof Number) {
			if ((value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite()))
					|| (value instanceof Float && (((Float) value).isNaN() || ((Float) value).isInfinite()))) {
				sb.append("null");
			} else {
				sb.append(value.toString());
			}
		} else {
			writeString(sb, value.toString());
		}
	}

	static void writeString(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
