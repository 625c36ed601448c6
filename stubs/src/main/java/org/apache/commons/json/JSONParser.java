/* Part of the stand-in for the outside JSON library: the JSON text reader behind the
 * JSONObject(String) and JSONArray(String) constructors (not a class of the library). */
package org.apache.commons.json;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A strict JSON reader (RFC 8259). Objects become JSONObject, arrays JSONArray, strings String,
 * true/false Boolean, null null; integers Long (BigInteger when too large), other numbers Double
 * (BigDecimal when they do not fit a double).
 */
final class JSONParser {

	/**
	 * Reads JSON text with one cursor, pos, which each read method takes at the first character of
	 * its value and leaves just past it, and which error() reports as the character offset. parse
	 * skips leading space (a byte-order mark counts as space), reads one value and rejects any
	 * text left after trailing space. readValue picks the reader from the first character, and
	 * objects and arrays call readValue again for each member or item. An integer too big for a
	 * long, such as 9223372036854775808, becomes a BigInteger.
	 */
	private final String text;

	private int pos;

	private JSONParser(String text) {
		this.text = text;
	}

	static Object parse(String json) throws JSONException {
		if (json == null) {
			throw new JSONException("No JSON text");
		}
		JSONParser p = new JSONParser(json);
		p.skipSpace();
		Object value = p.readValue();
		p.skipSpace();
		if (p.pos < p.text.length()) {
			throw p.error("Unexpected text after the JSON value");
		}
		return value;
	}

	private JSONException error(String message) {
		return new JSONException(message + " at character " + pos);
	}

	private void skipSpace() {
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\uFEFF') {
				pos++;
			} else {
				break;
			}
		}
	}

	private Object readValue() throws JSONException {
		if (pos >= text.length()) {
			throw error("Unexpected end of JSON text");
		}
		char c = text.charAt(pos);
		switch (c) {
		case '{':
			return readObject();
		case '[':
			return readArray();
		case '"':
			return readString();
		case 't':
			readWord("true");
			return Boolean.TRUE;
		case 'f':
			readWord("false");
			return Boolean.FALSE;
		case 'n':
			readWord("null");
			return null;
		default:
			if (c == '-' || (c >= '0' && c <= '9')) {
				return readNumber();
			}
			throw error("Unexpected character '" + c + "'");
		}
	}

	private void readWord(String word) throws JSONException {
		if (!text.startsWith(word, pos)) {
			throw error("Expected " + word);
		}
		pos += word.length();
	}

	private JSONObject readObject() throws JSONException {
		JSONObject obj = new JSONObject();
		pos++;
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == '}') {
			pos++;
			return obj;
		}
		while (true) {
			skipSpace();
			if (pos >= text.length() || text.charAt(pos) != '"') {
				throw error("Expected a member name");
			}
			String key = readString();
			skipSpace();
			if (pos >= text.length() || text.charAt(pos) != ':') {
				throw error("Expected ':'");
			}
			pos++;
			skipSpace();
			obj.put(key, readValue());
			skipSpace();
			if (pos >= text.length()) {
				throw error("Unexpected end of JSON text");
			}
			char c = text.charAt(pos++);
			if (c == '}') {
				return obj;
			}
			if (c != ',') {
				pos--;
				throw error("Expected ',' or '}'");
			}
		}
	}

	private JSONArray readArray() throws JSONException {
		JSONArray array = new JSONArray();
		pos++;
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == ']') {
			pos++;
			return array;
		}
		while (true) {
			skipSpace();
			array.add(readValue());
			skipSpace();
			if (pos >= text.length()) {
				throw error("Unexpected end of JSON text");
			}
			char c = text.charAt(pos++);
			if (c == ']') {
				return array;
			}
			if (c != ',') {
				pos--;
				throw error("Expected ',' or ']'");
			}
		}
	}

	private String readString() throws JSONException {
		pos++;
		StringBuilder sb = new StringBuilder();
		while (true) {
			if (pos >= text.length()) {
				throw error("Unterminated string");
			}
			char c = text.charAt(pos++);
			if (c == '"') {
				return sb.toString();
			}
			if (c < 0x20) {
				throw error("Control character in string");
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (pos >= text.length()) {
				throw error("Unterminated string");
			}
			char e = text.charAt(pos++);
			switch (e) {
			case '"':
			case '\\':
			case '/':
				sb.append(e);
				break;
			case 'b':
				sb.append('\b');
				break;
			case 'f':
				sb.append('\f');
				break;
			case 'n':
				sb.append('\n');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'u':
				if (pos + 4 > text.length()) {
					throw error("Bad \\u escape");
				}
				try {
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				} catch (NumberFormatException ex) {
					throw error("Bad \\u escape");
				}
				pos += 4;
				break;
			default:
				throw error("Bad escape \\" + e);
			}
		}
	}

	private Object readNumber() throws JSONException {
		int start = pos;
		boolean integral = true;
		if (text.charAt(pos) == '-') {
			pos++;
		}
		int digits = skipDigits();
		if (digits == 0) {
			throw error("Bad number");
		}
		if (digits > 1 && text.charAt(start + (text.charAt(start) == '-' ? 1 : 0)) == '0') {
			throw error("Bad number (leading zero)");
		}
		if (pos < text.length() && text.charAt(pos) == '.') {
			integral = false;
			pos++;
			if (skipDigits() == 0) {
				throw error("Bad number");
			}
		}
		if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
			integral = false;
			pos++;
			if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
				pos++;
			}
			if (skipDigits() == 0) {
				throw error("Bad number");
			}
		}
		String literal = text.substring(start, pos);
		if (integral) {
			try {
				return Long.valueOf(literal);
			} catch (NumberFormatException e) {
				return new BigInteger(literal);
			}
		}
		double d = Double.parseDouble(literal);
		if (Double.isInfinite(d)) {
			return new BigDecimal(literal);
		}
		return Double.valueOf(d);
	}

	private int skipDigits() {
		int start = pos;
		while (pos < text.length() && text.charAt(pos) >= '0' && text.charAt(pos) <= '9') {
			pos++;
		}
		return pos - start;
	}
}
