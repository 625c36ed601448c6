/* Stand-in for the outside JSON library's checked exception: only the members this project calls. */
package org.apache.commons.json;

public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}

	public JSONException(String message, Throwable cause) {
		super(message, cause);
	}
}
