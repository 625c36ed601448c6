/* Stand-in for the application server's caller-subject lookup: only the members this project calls, over JAAS. */
package com.ibm.websphere.security.auth;

import java.security.AccessController;

import javax.security.auth.Subject;

import com.ibm.websphere.security.WSSecurityException;

public class WSSubject {

	private WSSubject() {
	}

	/** The JAAS subject of the current access control context; null when there is none. */
	@SuppressWarnings("removal")
	public static Subject getCallerSubject() throws WSSecurityException {
		try {
			return Subject.getSubject(AccessController.getContext());
		} catch (RuntimeException e) {
			throw new WSSecurityException("Cannot get the caller subject: " + e.getMessage(), e);
		}
	}
}
