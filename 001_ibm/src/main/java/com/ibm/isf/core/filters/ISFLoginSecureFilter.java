/*
 * Replaces an existing session when a request targets the login page or the login post URL, so
 * each login starts on a new session. Both URLs come from context init parameters and match
 * anywhere in the full request URL as substrings. Requests that are not HTTP, or that have no
 * session, pass straight through.
 */
package com.ibm.isf.core.filters;

import com.yantra.yfc.log.YFCLogCategory;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class ISFLoginSecureFilter implements Filter {
	private static YFCLogCategory logger = YFCLogCategory.instance(ISFLoginSecureFilter.class);

	public void init(FilterConfig fConfig) throws ServletException {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		if (logger.isTimerEnabled()) {
			logger.beginTimer("ISF Login Secure Filter: doFilter");
		}
		try {
			
			if(!(request instanceof HttpServletRequest))
			{
				chain.doFilter(request, response);
				return;
			}
			
			// getSession(false) never creates a session, so only an existing one is replaced.
			if(((HttpServletRequest)request).getSession(false)!= null)
			{

				String loginPageURL = ((HttpServletRequest)request).getSession(false).getServletContext().getInitParameter("isf-login-page-url-ends-with-param");
				String loginPostURL = ((HttpServletRequest)request).getSession(false).getServletContext().getInitParameter("scui_login_post_url");
				if((((HttpServletRequest)request).getRequestURL().toString().indexOf(loginPageURL)!=-1) || (((HttpServletRequest)request).getRequestURL().toString().indexOf(loginPostURL)!=-1))
				{
					((HttpServletRequest)request).getSession(false).invalidate();

				    //create a new session
					((HttpServletRequest)request).getSession(true);
				}		
				
				
			}
			chain.doFilter(request, response);

		} finally {

			// The finally block ends the timer on every path, including the early non-HTTP return
			// and exceptions from the chain.
			if (logger.isTimerEnabled())
				logger.endTimer("ISF Login Secure Filter: doFilter");
		}
	}

	@Override
	public void destroy() {
	}
	
	
}
