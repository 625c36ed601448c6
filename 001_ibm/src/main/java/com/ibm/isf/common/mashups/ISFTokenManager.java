/*
 * Hands the UI a session JWT through a mashup call. execute rejects input that is not an Element,
 * checks that it is a Token element whose Action is GET or REFRESH, and then builds a new Token
 * document with a JWT attribute. GET returns the value held in the USER_JWT session attribute.
 * REFRESH gets a new token from SCUIPlatformUtils.refreshJWT and first stores it back under
 * USER_JWT, so later GET calls return it.
 */
package com.ibm.isf.common.mashups;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIMashupException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

public class ISFTokenManager implements ISCUIMashup{
	
	private final YFCLogCategory logger = YFCLogCategory.instance(ISFTokenManager.class);

	@Override
	public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element inputEl = null;
		// A null input passes this check and is then rejected by validation as void.
		if (input != null && !(input instanceof Element)) {
			throw new SCUIMashupException("Input to a XAPI Mashup should be of type Element.");
		}
		inputEl = (Element) input;
		// Validation must run first: onExecute relies on Action being GET or REFRESH.
		this.validateMashupInput(uiContext, mashupMetaData.getMashupId(), inputEl);	
		Element eMashup = this.onExecute(inputEl, mashupMetaData, uiContext);
		
		return eMashup;
	}
	
	private void validateMashupInput(SCUIContext ctx, String mashupId, Element inputEl) {
        // only a Token element with Action GET or REFRESH is accepted
        if(SCUIUtils.isVoid(inputEl) || !inputEl.getNodeName().equals("Token") || 
                SCUIUtils.isVoid(SCXmlUtil.getAttribute(inputEl,"Action")) ||
                (!SCXmlUtil.getAttribute(inputEl,"Action").equals("GET") && !SCXmlUtil.getAttribute(inputEl,"Action").equals("REFRESH"))){
            throw new SCUIMashupException("Invalid Input.");
        }

    }
	
	private Element onExecute(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		String jwt = "";
		if(SCXmlUtil.getAttribute(inputEl,"Action").equals("GET")){
	        jwt = (String)uiContext.getSession().getAttribute("USER_JWT");
		}
		else if(SCXmlUtil.getAttribute(inputEl,"Action").equals("REFRESH")){
			jwt = SCUIPlatformUtils.refreshJWT(uiContext);
			// The session is updated before the reply is built, so the session and the response
			// hold the same token.
			uiContext.getSession().setAttribute("USER_JWT", jwt);
		}		
        
        // The reply is a new document rather than the input element.
        Element outElem = SCXmlUtil.createDocument("Token").getDocumentElement();
        SCXmlUtil.setAttribute(outElem, "JWT", jwt);
        
		return outElem;
	}

}
