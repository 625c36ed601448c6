/* Stand-in for the outside web framework's unchecked JSON exception: only the members this project
 * calls. */
package com.sterlingcommerce.ui.web.framework.utils;

import org.apache.commons.json.JSONException;

public class SCUIJSONException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SCUIJSONException(JSONException cause) {
		super(cause.getMessage(), cause);
	}
}
