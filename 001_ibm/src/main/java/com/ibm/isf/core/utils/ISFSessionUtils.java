package com.ibm.isf.core.utils;

import javax.servlet.http.HttpSession;

/**
 * Simple utility class to place objects in the session and read them back, so
 * that the place and get operations on the session are centralized.
 */

public class ISFSessionUtils {

	/**
	 * The session must not be null. Per the Servlet API, a null value removes the attribute.
	 */
	public static void setObjInSession(HttpSession session, String name, Object value){
		session.setAttribute(name, value);
	}

	/**
	 * Returns null when nothing is bound under the name.
	 */
	public static Object getObjFromSession(HttpSession session, String name){		
		return session.getAttribute(name);
	}	
	
}
