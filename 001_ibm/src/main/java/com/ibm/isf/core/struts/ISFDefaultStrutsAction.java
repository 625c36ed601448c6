/*
 * Provides a Struts action whose execution does no work and returns the success result for every
 * request.
 */
package com.ibm.isf.core.struts;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.struts.SCUIAction;

public class ISFDefaultStrutsAction extends SCUIAction { 
		
	private static final long serialVersionUID = 1L;

	
	protected String onExecute(SCUIContext uiContext)
    {
        return "success";
    }
	
}
