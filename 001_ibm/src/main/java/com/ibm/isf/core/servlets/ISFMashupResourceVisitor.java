/*
 * Walks servlet-context resource folders and loads mashup definition files through
 * SCUIMashupHelper. It narrows the base visitor's accepted files to names ending in _mashups.xml,
 * _incrementalmashups.xml or _overridemashups.xml, and routes each one to the matching load call.
 * Listings come straight from ServletContext.getResourcePaths, whose directory entries end in a
 * slash, so they are recursed into.
 */
package com.ibm.isf.core.servlets;

import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;

import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import org.slf4j.Logger;

public class ISFMashupResourceVisitor extends ISFAbstractResourceVisitor{
	private static final Logger log = SCUILoggerHelper.getLogger(ISFMashupResourceVisitor.class.getName());
	
	private ServletContext context;
	/**
	 * No dot may come before the suffix, so "/m/a_mashups.xml" matches but "/m/a.b_mashups.xml"
	 * does not; the unescaped dot before xml matches any character.
	 */
	private Pattern mashuppattern = Pattern.compile("[^\\.]*\\_mashups.xml");
	private Pattern incrementalmashuppattern = Pattern.compile("[^\\.]*\\_incrementalmashups.xml");
	private Pattern overridemashuppattern = Pattern.compile("[^\\.]*\\_overridemashups.xml");

	public ISFMashupResourceVisitor(ServletContext context, boolean recursive) {
		 this.context = context;
		 setRecursive(recursive);
	 }

	 @Override
	 public Collection getResourcePaths(String dirPath) {
		 return context.getResourcePaths(dirPath);
	 }

	@Override
	protected void processFiles(Collection files) {
		 String file = null;
	     Iterator iter = files.iterator();
	     while(iter.hasNext()) {                                                                                                                                               
	    	 	file = (String)iter.next();	    	 		    	   
	            // Rejected files are skipped silently, unlike in the base class, which logs them.
	            if(!this.acceptFile(file)) {
	            	//Do not log.
	            	continue;
	            }
	            if(log.isDebugEnabled()) {
				log.debug("# mashup file :: "+file);
	            }
	            this.visitFile(file);	            	
	     }
		
	}

	@Override
	protected boolean acceptFile(String path) {				 
		return mashuppattern.matcher(path).matches() || incrementalmashuppattern.matcher(path).matches() || overridemashuppattern.matcher(path).matches();
	}

	 @Override
     protected void visitFile(String path) {	        	 
		try {
			if(mashuppattern.matcher(path).matches()) {
				SCUIMashupHelper.loadMashupXml(path, context);
			}else if(incrementalmashuppattern.matcher(path).matches()) {
				SCUIMashupHelper.loadIncrementalMashupExtnXml(path,context);
			}
			else if(overridemashuppattern.matcher(path).matches()) {
				SCUIMashupHelper.loadOverrideMashupXml(path,context);
			}
		} catch(SCUIException e) {
			if(log.isWarnEnabled()) {
				 log.warn(e.getExceptionString());
			 }
		}
     }

}
