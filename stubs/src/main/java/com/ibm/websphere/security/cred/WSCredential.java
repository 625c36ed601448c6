/* Stand-in for the application server's credential: only the members this project calls. */
package com.ibm.websphere.security.cred;

public interface WSCredential {

	/** The name the user is known by to the security realm. */
	String getSecurityName();
}
