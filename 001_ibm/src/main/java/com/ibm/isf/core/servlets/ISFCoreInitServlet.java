/*
 * Handles no requests; its work is loading UI configuration once at startup. init registers a
 * trace component, loads mashup XMLs from the store extension folder and then the base folder,
 * applies JSON XPath transformations and loads additional data providers. It then registers
 * DB-localizable attributes and the whitelist of exception attributes. A missing transformation,
 * localization-list or whitelist file raises SCUIException and fails init, while mashup load
 * errors are only logged. Each XML file is parsed fully before its stream is closed.
 */
package com.ibm.isf.core.servlets;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIPresentationDataConversionHelper;
import com.sterlingcommerce.ui.web.framework.presentation.data.SCUIDBLocalizedDataConvertor;
import com.sterlingcommerce.ui.web.framework.utils.SCUIErrorCleanupUtils;
import com.sterlingcommerce.ui.web.framework.utils.SCUIJSONUtils;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.helpers.SCUIAdditionalDataProviderHelper;
import com.yantra.ycp.sys.admin.YantraServer;
import com.yantra.yfc.util.YFCI18NUtils;
import com.yantra.yfc.util.YFCLocale;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ISFCoreInitServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	
	private static final String MASHUP_XML_PATH = "/mashupxmls";
	private static final String DATA_PROVIDER_XML_PATH = "/dataproviders/ISFDataProvider.xml";
	private static final String FILE_PATH_ATTR = "filePath";
	
	private static final String ISF_DBLOCALIZE_ATTRIB_LIST = "isf-dblocalize-attrib-list";
	private static final String STORE_EXTN_PATH = "/extn/mashupxmls";
	private static final String JSON_TRANSFORMATION_FILE_PATH = "jsonXPathTransformations.xml";
	private static final String ALLOWED_EXCEPTION_ATTR_FILE_PATH = "AllowedExceptionAttributes.xml";
	
	private Logger logger = SCUILoggerHelper.getLogger(ISFCoreInitServlet.class.getName());
	
	/**
	 * Requests are ignored; all the work happens in init.
	 */
	public void service(ServletRequest request, ServletResponse response)
			throws ServletException, IOException {
	}

	/**
	 * super.init runs first so the stored config is available, and any SCUIException from the
	 * loaders propagates and stops startup.
	 */
	@Override
	public synchronized void init(ServletConfig config) throws ServletException {
		super.init(config);
		createTraceComponent();
		ServletContext servletContext = config.getServletContext();
		
		// The extension folder /extn/mashupxmls is walked before /mashupxmls, both recursively.
		loadNGMashupXmls(STORE_EXTN_PATH, servletContext);
		loadNGMashupXmls(MASHUP_XML_PATH, servletContext);
		loadXPathTransformation(config);
		SCUIAdditionalDataProviderHelper.loadAdditionalDataProvidersXML(DATA_PROVIDER_XML_PATH, config.getServletContext());
		
		registerDBLocalizableFields(servletContext);
		registerErrorAttributeWhitelist();
	}
	
    /**
     * Registers the trace component name, read as the localized ISF_TraceComponent string in the
     * default locale, with the console's traceable components.
     */
    private void createTraceComponent() {
        YantraServer.addTraceableComponentsForWUFConsole(YFCI18NUtils.getString("ISF_TraceComponent", YFCLocale.getDefaultLocale()));
    }
    private void loadXPathTransformation(ServletConfig config)
    {
    	// The relative name resolves against this class's package on the classpath, not the web
    	// application root.
    	InputStream inputStream = getClass().getResourceAsStream(JSON_TRANSFORMATION_FILE_PATH);    	  
    	if(inputStream == null) {
			SCUIException ex =  new SCUIException("Unable To Load JSON XPath Transformations");					
			ex.setAttribute(FILE_PATH_ATTR,JSON_TRANSFORMATION_FILE_PATH);
			if(logger.isErrorEnabled()){
				logger.error("ISFCoreInitServlet: Could not find file - "+JSON_TRANSFORMATION_FILE_PATH);
			}
			throw ex;
		}  
    	  Document doc = SCXmlUtil.createFromStream(inputStream);
    	  
    	  closeStream(inputStream);
    	  Element transformations = doc.getDocumentElement();
    	  @SuppressWarnings("unchecked")
		Iterator<Element> elemIter = SCXmlUtil.getChildren(transformations);
    	  // Each child element names an XPath and a Type; ForceToObject and ForceToArray register
    	  // that path with SCUIJSONUtils, and any other Type is ignored.
    	  while (elemIter.hasNext()) 
    	  {
    		  Element transformation = elemIter.next();
    		  String path = transformation.getAttribute("XPath");
    		  String type = transformation.getAttribute("Type");
    		  if ("ForceToObject".equals(type)) {
    			  SCUIJSONUtils.forceXpathToTransformObject(path);
    		  continue;
    		  }

    		  if ("ForceToArray".equals(type))
    			  SCUIJSONUtils.forceXpathToTransformArray(path);
    	  }
    }
	
	/**
	 * Each call builds a fresh visitor over the servlet context, so the two folders share no
	 * walking state.
	 */
	private void loadNGMashupXmls(String dirPath, ServletContext context) {
		boolean recursive = true;
		ISFMashupResourceVisitor visitor = new ISFMashupResourceVisitor(context, recursive);		
		visitor.walkDir(dirPath);
	}
	
	private void registerDBLocalizableFields(ServletContext servletContext) {
		
		// The list file path comes from the isf-dblocalize-attrib-list init parameter and is read
		// through the servlet context, so it is a web-app path, unlike the classpath files loaded
		// elsewhere.
		String listfile = servletContext.getInitParameter(ISF_DBLOCALIZE_ATTRIB_LIST);
		InputStream inputStream = servletContext.getResourceAsStream(listfile);

		// A missing file stops init with mashup_file_not_found, and an unparseable one with
		// mashup_file_wrong_format.
		if(inputStream == null) {
			if(logger.isErrorEnabled()){
				logger.error("Not able to found File. File path - " + listfile);
				logger.error("Throwing exception." );
			}
			SCUIException ex =  new SCUIException("mashup_file_not_found");
			ex.setAttribute(FILE_PATH_ATTR,listfile);
			throw ex;
		}
		
		 Document doc = SCXmlUtil.createFromStream(inputStream);
		 closeStream(inputStream);
		 if(doc == null)
		 {
				if(logger.isErrorEnabled()){
					logger.error("Found file is not a valid xml file. File path - " + listfile);
					logger.error("Throwing exception." );
				}
				SCUIException ex =  new SCUIException("mashup_file_wrong_format");
				ex.setAttribute(FILE_PATH_ATTR,listfile);
				throw ex;
		 }
		
		loadLocalizableFieldFromDoc(doc, servletContext);
	
	}
	
	
	/**
	 * Adds the Name attribute of each child of AllowedExceptionAttributes.xml, read from this
	 * class's package, to the error cleanup utility's allowed attributes.
	 */
	private void registerErrorAttributeWhitelist(){
		InputStream inputStream = getClass().getResourceAsStream(ALLOWED_EXCEPTION_ATTR_FILE_PATH);    	  
    	if(inputStream == null) {
			SCUIException ex =  new SCUIException("Unable To open Allowed Exception Attributes");					
			ex.setAttribute(FILE_PATH_ATTR,ALLOWED_EXCEPTION_ATTR_FILE_PATH);
			if(logger.isErrorEnabled()){
				logger.error("ISFCoreInitServlet: Could not find file - "+ALLOWED_EXCEPTION_ATTR_FILE_PATH);
			}
			throw ex;
		}  
    	  Document doc = SCXmlUtil.createFromStream(inputStream);
    	  
    	  closeStream(inputStream);
    	  Element transformations = doc.getDocumentElement();
    	  for (Element elemIter : SCXmlUtil.getChildrenList(transformations)) {
    		   SCUIErrorCleanupUtils.addAllowedAttribute(elemIter.getAttribute("Name"));
    	  }
	}
	
	private void closeStream(InputStream inputStream) {
		try {
			inputStream.close();
		} catch (IOException e) {
			// the document has already been read; nothing more to do
		}
	}
	
	/**
	 * One shared convertor instance is registered for every LocalizeAttr child of the root; other
	 * child elements are ignored.
	 */
	private void loadLocalizableFieldFromDoc(Document doc, ServletContext servletContext) {
		@SuppressWarnings("unchecked")
		ArrayList<Element> localizeAttrList = SCXmlUtil.getChildren(doc.getDocumentElement(), "LocalizeAttr");
		ListIterator<Element> it = localizeAttrList.listIterator();

		SCUIDBLocalizedDataConvertor convertor = new SCUIDBLocalizedDataConvertor();
		while (it.hasNext()) {
			Element localizeAttrEl = it.next();
			registerDBLocalizableField(localizeAttrEl, convertor, servletContext);
		}
	}
	
	private void registerDBLocalizableField(Element localizeAttrEl, SCUIDBLocalizedDataConvertor convertor, ServletContext servletContext) {
		String attrName = localizeAttrEl.getAttribute("Name");
		String priorityStr = localizeAttrEl.getAttribute("Priority");
		// Priority falls back to 1 when it is absent, void or non-numeric; for example
		// Priority="3" registers at 3 and Priority="high" at 1.
		int priority = 1; // default priority
		if (!SCUIUtils.isVoid(priorityStr)){
			try {
				priority = Integer.parseInt(priorityStr);
			} 
			// no need to handle exception; assigned default priority 1 earlier
			catch (NumberFormatException e) {
			}
		}
		
	
		if (logger.isDebugEnabled()) {
			logger.debug("attrName - " + attrName);
			logger.debug("priority - " + priority);
		}
		
		// Binds the attribute name to the convertor at that priority in the servlet context's
		// presentation conversion helper.
		SCUIPresentationDataConversionHelper.registerConvertor(attrName, convertor, priority, servletContext);
	}
	
}
