/*
 * Serves override copies of files under /store from /extn/store. In dev mode each request checks
 * whether the override resource exists. Otherwise the filter looks up a map that init builds once
 * by walking /extn/store recursively. A match forwards to the override, and anything else
 * continues down the chain.
 */
package com.ibm.isf.core.filters;

import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class ISFExtnFilter implements Filter {
	
	/**
	 * Keys are public URIs that include the context path. Values are the override paths used for
	 * forwarding. Example: with context path /app, /extn/store/a/b.js gives key /app/store/a/b.js
	 * and value /extn/store/a/b.js.
	 */
	HashMap<String, String> extnFiles;

	public void destroy() {
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		Boolean devMode = SCUIUtils.isDevMode();
		String originalURI = ((HttpServletRequest)request).getRequestURI();
		if(devMode){
			// Example: with context /app, the URI /app/store/x.js becomes /app/extn/store/x.js and
			// then /extn/store/x.js, relative to the context.
			String extnUrl= originalURI.replace("/store", "/extn/store").replace(((HttpServletRequest)request).getContextPath(), "");

			if(((HttpServletRequest)request).getSession().getServletContext().getResource(extnUrl) != null)
				request.getRequestDispatcher(extnUrl).forward(request, response);
			else{
				filterChain.doFilter(request, response);
			}
		}else if (extnFiles.containsKey(originalURI))
			request.getRequestDispatcher(extnFiles.get(originalURI)).forward(request, response);
		else
			filterChain.doFilter(request, response);
		
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		extnFiles = new HashMap<String, String>();

		registerExtnFiles(filterConfig.getServletContext(),"/extn/store", extnFiles);
	}
	
	public void registerExtnFiles(ServletContext servletContext, String filePath, HashMap<String, String> extnFiles){
		Set<String> fileSet = servletContext.getResourcePaths(filePath);
		
		if(fileSet != null)
		for (String fileName : fileSet){
			// Paths without a dot are treated as directories and walked recursively.
			if(!fileName.contains(".")){
				registerExtnFiles(servletContext, fileName, extnFiles);
			}
			else{
				String contextFileName= servletContext.getContextPath()+fileName;
				extnFiles.put(contextFileName.replace("/extn/store", "/store"), fileName);
			}
		}
	}
}
