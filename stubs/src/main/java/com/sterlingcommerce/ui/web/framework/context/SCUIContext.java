/* Stand-in for the outside web framework's request context: the request, response, session and
 * servlet context of one call, plus attributes that live as long as the call. */
package com.sterlingcommerce.ui.web.framework.context;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SCUIContext {

	private final HttpServletRequest request;

	private final HttpServletResponse response;

	private final ServletContext servletContext;

	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public SCUIContext(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) {
		this.request = request;
		this.response = response;
		this.servletContext = servletContext;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public HttpSession getSession() {
		return request.getSession(true);
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public void replaceAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	public SCUIUserPreferences getUserPreferences() {
		return new SCUIUserPreferences(this);
	}
}
