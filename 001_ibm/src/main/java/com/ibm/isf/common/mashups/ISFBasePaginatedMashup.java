/*
 * Extends the platform's paginated XAPI mashup with input, output and page-size handling.
 * massageInput runs the parent's processing, then passes the first child of API/Input to
 * massageAPIInput, which applies the base input processing and then the order-by processing.
 * massageOutput does the same with the first child of Output and massageAPIOutput. Subclasses can
 * override the two public massageAPI methods to act on the bare API element without redoing this
 * navigation. The page size is looked up in a map held in the HTTP session.
 */
package com.ibm.isf.common.mashups;

import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.platform.mashup.SCUIPaginatedXAPIMashup;

import java.util.Map;

import org.slf4j.Logger;
import org.w3c.dom.Element;

public class ISFBasePaginatedMashup extends SCUIPaginatedXAPIMashup {
	
	/**
	 * Handed to processBaseMashupInput so that utility logs under this class's name.
	 */
	Logger logger = SCUILoggerHelper.getLogger(ISFBasePaginatedMashup.class.getName());

	
	/* (non-Javadoc)
	 * @see com.sterlingcommerce.ui.web.platform.mashup.SCUIPaginatedXAPIMashup#massageInput(org.w3c.dom.Element, com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData, com.sterlingcommerce.ui.web.framework.context.SCUIContext)
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		// The parent's result is navigated, not the raw argument, so the parent's changes are
		// kept; the true argument asks SCXmlUtil to create API and Input when absent.
		Element eInput = SCXmlUtil.getChildElement(inputEl, "API", true);
		Element apiInput = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(eInput, "Input", true));
		
		massageAPIInput(apiInput, mashupMetaData, uiContext);
		
		return inputEl;
	}

	/**
	 * Processes the API input element, including its order-by settings.
	 */
	public void massageAPIInput(Element apiInput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Base input processing runs before the order-by processing.
		ISFMashupUtils.processBaseMashupInput(apiInput, mashupMetaData, uiContext, logger);
		ISFMashupUtils.processOrderBy(apiInput);
	}
	
	/**
	 * Looks up the page size for the mashup's page size type in the session's page size map
	 * (the mobile one on mobile sessions).
	 */
	public String getMassagedPageSize(Element inputEl, String currentPageSize, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// With no page size type, the caller's current page size is returned unchanged.
		String pageSizeType = mashupMetaData.getPageSizeType();
		if (!SCUtil.isVoid(pageSizeType)) {
			Object obj = null;
			// Only the exact string "true" selects the mobile map; any other value, or none, uses
			// PageSizes.
			String isMobile = (String) uiContext.getSession().getAttribute("isMobile");
			if (!SCUtil.isVoid(isMobile) && isMobile.equals("true")) {
				obj = uiContext.getSession().getAttribute("PageSizesMobile");
			} else {
				obj = uiContext.getSession().getAttribute("PageSizes");
			}
			// A missing session attribute, or one that is not a Map, falls back to the current
			// page size.
			if(SCUtil.isVoid(obj) || !(obj instanceof Map)){
				return currentPageSize;
			}
			Map<String,String> pageSizeMap = (Map) obj;
			// Example: a session map with "Default" mapped to "25" and a page size type of
			// "Default" gives "25".
			return pageSizeMap.get(pageSizeType);
		}
		return currentPageSize;
	}
	
	/**
	 * Runs the base output processing and then massageAPIOutput on the API output element.
	 */
	@Override
	public Element  massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);
		// The true argument asks SCXmlUtil to create Output when absent; its first child is the
		// API's own result element.
		Element apiOutput = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(outEl, "Output", true));

		
		massageAPIOutput(apiOutput, mashupMetaData, uiContext);
		
		return outEl;
	}

	/**
	 * Processes the API output element.
	 */
	public void massageAPIOutput(Element apiOutput, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		ISFMashupUtils.processBaseMashupOutput(apiOutput);
	}

}
