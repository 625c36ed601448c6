/*
 * Adds CORS response headers when a request's Origin header matches the configured origins.
 * Settings come from filter init parameters, read once in init into instance fields that every
 * request then reads. A preflight OPTIONS request with an allowed origin is answered here with
 * status 200 and is not passed down the chain. Any other request gets the origin, credentials and
 * expose headers as they apply, then continues through the chain. A null field means the setting
 * is unconfigured, which selects a default value or allows everything.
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
import javax.servlet.http.HttpServletResponse;

public class ISFCORSFilter implements Filter 
{ 
	/**
	 * Each field stays null unless its init parameter is present. A null origins or methods field
	 * lets every origin or method through.
	 */
	private String allowedOriginsString = null;
	private String allowedMethodsString = null;
	private String allowedHeadersString = null;
	private String exposeHeadersString = null;
	private String allowCredentialsString = null;
	private String maxAgeString = null;
	private static YFCLogCategory logger = YFCLogCategory.instance(ISFCORSFilter.class);
	
	private static final String ALLOW_CREDENTIALS_DEFAULT_VALUE = "true";
	private static final String ALLOW_METHODS_DEFAULT_VALUE = "GET, HEAD, POST, OPTIONS, PUT, DELETE";

	/**
	 * An absent parameter leaves its field null, while an empty string is stored as given.
	 */
	public void init(FilterConfig fConfig) throws ServletException {
		
		if(fConfig.getInitParameter("allowedOrigins")!= null)
		{
			allowedOriginsString = fConfig.getInitParameter("allowedOrigins");
		}
		
		if(fConfig.getInitParameter("allowedMethods")!= null)
		{
			allowedMethodsString = fConfig.getInitParameter("allowedMethods");
		}
		
		if(fConfig.getInitParameter("allowedHeaders")!= null)
		{
			allowedHeadersString = fConfig.getInitParameter("allowedHeaders");
		}
		
		if(fConfig.getInitParameter("exposeHeaders")!= null)
		{
			exposeHeadersString = fConfig.getInitParameter("exposeHeaders");
		}
		
		if(fConfig.getInitParameter("allowCredentials")!= null)
		{
			allowCredentialsString = fConfig.getInitParameter("allowCredentials");
		}
		
		if(fConfig.getInitParameter("maxAge")!= null)
		{
			maxAgeString = fConfig.getInitParameter("maxAge");
		}
	} 

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{ 
		if(logger.isDebugEnabled()) {
			logger.debug("Adding Access Control Response Headers");
		}
		if(logger.isTimerEnabled())
			logger.beginTimer("CORSFilter:: doFilter");
		//Cast request and response to HTTP format
		HttpServletResponse httpResponse = (HttpServletResponse)response;
		HttpServletRequest httpRequest = (HttpServletRequest)request;
				
		//If request has an Origin request header whose value matches an allowed origin
		//and the request method is allowed, then add output headers related to CORS
		String requestOrigin = httpRequest.getHeader("Origin");
		// OPTIONS passes this check whatever allowedMethods holds. Example: with allowedMethods
		// "GET, POST" and a matching Origin, a PUT goes down the chain with no CORS headers, while
		// an OPTIONS gets the preflight reply.
		if(requestOrigin != null && isRequestOriginAllowed(requestOrigin) && (isPreflightRequest(httpRequest) || isRequestMethodAllowed(httpRequest.getMethod()))){
			//Add Access-Control-Allow-Origin Header	
			httpResponse.setHeader("Access-Control-Allow-Origin", requestOrigin);
			
			//Add Access-Control-Allow-Credentials Header
			//If allowCredentials is not configured then add default header value as true
			//The header is only added when specific allowed origins are configured
			if(allowedOriginsString != null && !allowedOriginsString.trim().equals("*"))
				httpResponse.setHeader("Access-Control-Allow-Credentials", allowCredentialsString!=null?allowCredentialsString:ALLOW_CREDENTIALS_DEFAULT_VALUE);
			
			if(isPreflightRequest(httpRequest))
			{
				//Add Access-Control-Allow-Headers Header
				String requestAccessControlRequestHeaders = httpRequest.getHeader("Access-Control-Request-Headers");
				if(null!=requestAccessControlRequestHeaders && !"".equals(requestAccessControlRequestHeaders)){
					// Without configured allowedHeaders, the requested header list is echoed back
					// unchanged.
					httpResponse.setHeader("Access-Control-Allow-Headers",allowedHeadersString!=null?allowedHeadersString:requestAccessControlRequestHeaders);
				}
				//Add Access-Control-Allow-Methods Header
				String requestAccessControlRequestMethods = httpRequest.getHeader("Access-Control-Request-Method");
				if(null!=requestAccessControlRequestMethods && !"".equals(requestAccessControlRequestMethods)){
					// The reply lists the whole configured or default method set, not only the
					// method that was requested.
					httpResponse.setHeader("Access-Control-Allow-Methods",allowedMethodsString!=null?allowedMethodsString:ALLOW_METHODS_DEFAULT_VALUE);
				}
				//Add Access-Control-Max-Age Header
				if(maxAgeString != null && !maxAgeString.isEmpty()){
					// The value is passed through as text, with no numeric check.
					httpResponse.setHeader("Access-Control-Max-Age", maxAgeString);
				}
				
				// Setting status 200 and returning ends the request here, so the preflight never
				// reaches the servlet or later filters.
				httpResponse.setStatus(HttpServletResponse.SC_OK);
				
				return;

			}
			else{
				//Adding Access-Control-Expose-Headers header
				if(exposeHeadersString != null && !exposeHeadersString.isEmpty())
				{
					//add Access-Control-Expose-Headers response header
					httpResponse.setHeader("Access-Control-Expose-Headers", exposeHeadersString);
				}
			}
			
		}
		
			// Reached for requests with no Origin, with a rejected origin or method, and for
			// allowed non-preflight requests.
			chain.doFilter(request, response);
			if(logger.isTimerEnabled())
				logger.endTimer("CORSFilter:: doFilter");
	}
	
	/**
	 * Splits the comma list and trims each entry. The comparison is case-sensitive, so "get" does
	 * not match "GET".
	 */
	private boolean isRequestMethodAllowed(String requestMethod){
		if(allowedMethodsString == null)
			return true;
		String[] allowedMethods = allowedMethodsString.split(",");
		for(String allowedMethod : allowedMethods) {
			allowedMethod=allowedMethod.trim();
			if(requestMethod.equals(allowedMethod)){
				return true;
			}
		}
		
		return false;
	}
	
	private boolean isRequestOriginAllowed(String requestOrigin){
		if(allowedOriginsString == null || allowedOriginsString.trim().equals("*"))
			return true;
		
		String[] allowedOrigins = allowedOriginsString.split(",");
		for(String allowedOrigin : allowedOrigins) {
			allowedOrigin=allowedOrigin.trim();
			if(allowedOrigin.startsWith("*")){
				//Wildcard entry: match the origin by its suffix
				if(matchesOriginSuffix(requestOrigin, allowedOrigin.substring(1)))return true;
				
			}
			else if(allowedOrigin.startsWith("http")){
				//Exact origin match, ignoring case
				if(requestOrigin.equalsIgnoreCase(allowedOrigin))
					return true;
			}
		}
		
		return false;
	}

	private boolean matchesOriginSuffix(String requestOrigin, String suffix){
		if(!requestOrigin.endsWith(suffix))
			return false;
		if(suffix.isEmpty() || !Character.isLetterOrDigit(suffix.charAt(0)))
			return true;
		int boundary = requestOrigin.length() - suffix.length();
		// A boundary of zero means the whole origin equals the suffix.
		if(boundary == 0)
			return true;
		char preceding = requestOrigin.charAt(boundary - 1);
		return preceding == '.' || preceding == '/';
	}

	private boolean isPreflightRequest(HttpServletRequest request)
	{
		// The match is exact and case-sensitive on the method name.
		return (request.getMethod().equals("OPTIONS"));
	}

	public void destroy() {
	}
}
