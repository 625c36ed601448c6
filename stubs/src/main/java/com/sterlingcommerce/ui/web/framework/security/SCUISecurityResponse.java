/* Stand-in for the outside web framework's sign-in result. */
package com.sterlingcommerce.ui.web.framework.security;

public class SCUISecurityResponse {

	private boolean returnStatus = true;

	private String errorMessage;

	private String forwardURL;

	public boolean getReturnStatus() {
		return returnStatus;
	}

	public void setReturnStatus(boolean returnStatus) {
		this.returnStatus = returnStatus;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getForwardURL() {
		return forwardURL;
	}

	public void setForwardURL(String forwardURL) {
		this.forwardURL = forwardURL;
	}
}
