/*
 * Wraps each request so that downstream code sees the logged-in user and a trace component. Before
 * the chain runs, it copies the Loginid of the session's CurrentUser element into the user
 * context. It also registers a trace entry in the log registry and removes it in a finally block
 * once the chain finishes. Init only logs at debug level.
 */
package com.ibm.isf.core.filters;

import com.yantra.yfc.core.YFCUserContext;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.log.YFCLogRegistry;
import com.yantra.yfc.util.YFCI18NUtils;
import com.yantra.yfc.util.YFCLocale;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class ISFCoreFilter implements Filter
{
  private static YFCLogCategory logger = YFCLogCategory.instance(ISFCoreFilter.class);

  public void init(FilterConfig config) throws ServletException {
    initBypassParamsMap(config.getServletContext());
    initApplicableParamsMap(config.getServletContext());
  }

  public void doFilter(ServletRequest request, ServletResponse response,
      FilterChain chain) throws IOException, ServletException {
    
    HttpServletRequest httpServletRequest = (HttpServletRequest)request;
    // getSession() creates a session if none exists. The attribute must be a YFCElement or the
    // cast fails.
    YFCElement userElement = (YFCElement) httpServletRequest.getSession().getAttribute("CurrentUser");
    
    if(userElement!=null){
	    String userid = userElement.getAttribute("Loginid");
	    	if(userid!=null){
	    		// Called only when both the user element and its Loginid are present.
	    		YFCUserContext.getInstance().setUserId(userid);
	    	}
    }
    if (logger.isTimerEnabled()) {
      logger.beginTimer("ISF Core Filter: doFilter");
    }
    // Added before the try so that the removal in finally pairs with it, even when the chain
    // throws. Both calls build the same value from the default locale.
    YFCLogRegistry.add("WUFConsole", YFCI18NUtils.getString("ISF_TraceComponent", YFCLocale.getDefaultLocale()));
    try {
      chain.doFilter(request, response);
    }
    finally {
      YFCLogRegistry.remove("WUFConsole", YFCI18NUtils.getString("ISF_TraceComponent", YFCLocale.getDefaultLocale()));

      if (logger.isTimerEnabled())
        logger.endTimer("ISF Core Filter: doFilter");
    }
  }

  public void destroy()
  {
  }

  private void initBypassParamsMap(ServletContext context) {
    if (logger.isDebugEnabled()) {
      logger.debug("ISFCoreFilter: Initializing bypass URI list from context parameters ...");
    }
  }

  private void initApplicableParamsMap(ServletContext context)
  {
    if (logger.isDebugEnabled()) {
      logger.debug("WSCCoreFilter: Initializing applicable URI list from context parameters ...");
    }
    
   }
  }
