/* Stand-in for the outside web framework's page action, made a servlet: per request it makes an
 * SCUIContext, calls onExecute, and writes the context attribute MashupOutputString (status
 * SUCCESS) or MashupOutputErrorString (any other status) as application/json, with the status in
 * the response header X-Mashup-Status; an action that sets neither writes its result name. */
package com.sterlingcommerce.ui.web.platform.struts;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class SCUIAction extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected abstract String onExecute(SCUIContext uiContext);

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("UTF-8");
		SCUIContext uiContext = new SCUIContext(request, response, getServletContext());
		String result = onExecute(uiContext);
		Object status = uiContext.getAttribute("MashupOutputStatus");
		Object output = "SUCCESS".equals(status) ? uiContext.getAttribute("MashupOutputString")
				: uiContext.getAttribute("MashupOutputErrorString");
		response.setCharacterEncoding("UTF-8");
		if (output == null) {
			response.setContentType("text/plain");
			response.getWriter().write(String.valueOf(result));
			return;
		}
		response.setHeader("X-Mashup-Status", String.valueOf(status));
		response.setContentType("application/json");
		response.getWriter().write(output.toString());
	}
}
