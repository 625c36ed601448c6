/*
 * Runs the mashups listed in a JSON request parameter and returns their outputs as one JSON string
 * on the UI context. The parameter is turned into XML, and each MashupRef in it gives a mashup id,
 * a ref id and an input. When the root flags isMultiAPICall, all inputs are gathered first and
 * sent in one batched call, and dev mode can answer refs from XML files instead. Otherwise each
 * mashup is invoked in turn, and the loop stops at the first failure. Results go into
 * controllerData.MashupRefs.MashupRef, and the outcome is written to the MashupOutputStatus,
 * MashupOutputString and MashupOutputErrorString context attributes and returned as the action
 * result.
 */
package com.ibm.isf.core.struts;

import com.ibm.isf.core.utils.ISFUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIMashupException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIJSONUtils;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.handlers.SCUIXAPIMashupLeaf;
import com.sterlingcommerce.ui.web.platform.handlers.SCUIXAPIMashupLeafMetaData;
import com.sterlingcommerce.ui.web.platform.struts.SCUIAction;
import com.sterlingcommerce.ui.web.platform.utils.SCUIPaginationUtils;
import com.sterlingcommerce.ui.web.platform.utils.SCUIXAPIMashupUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * This SCUI Action class calls mashups and gives the output of all mashups called
 *
 */
public class ISFMashupsStrutsAction extends SCUIAction {

	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Result codes returned by onExecute: MASHUPERROR when the mashup layer throws
	 * SCUIMashupException, ERROR for API wrapper or other exceptions, SUCCESS otherwise; the same
	 * words are written to the MashupOutputStatus attribute.
	 */
	public static final String MASHUPERROR = "MASHUPERROR";
	
	public static final String APIERROR = "APIERROR";
	
	public static final String ERROR = "ERROR";
	
	public static final String SUCCESS = "SUCCESS";
	
	public static String MASHUPEXECUTIONSTATUS;
	
	private final YFCLogCategory logger = YFCLogCategory.instance(ISFMashupsStrutsAction.class);
	/*
	 * Get the data from the "scControllerData" object from the request
	 * and create an xml document from it.
	 * get MashupRef elements and iterate on each mashup ref element
	 * calls SCUIMashupHelper.invokeMashup(mashupId, inputElement, uiContext)
	 * also adds all output elements to "Output" block
	 * 
	 * **/
	protected String onExecute(SCUIContext uiContext)
    {
		HttpServletRequest request = uiContext.getRequest();
		String mashupExecutionStatus = SUCCESS;
		// The parameter holds JSON; getXmlFromJSON turns it into a DOM so that the MashupRef
		// children and the isMultiAPICall attribute can be read as XML.
		String scControllerData = request.getParameter("scControllerData");
		Document scControllerDataDoc = SCUIJSONUtils.getXmlFromJSON(scControllerData);
		ArrayList<Element> mashupRefList = SCXmlUtil.getElements(scControllerDataDoc.getDocumentElement(),
				"MashupRef");
		
		// Chooses between the batched path, where all refs go out in one call, and the sequential
		// path further down.
		Boolean isMultiAPICall = SCXmlUtil.getBooleanAttribute(scControllerDataDoc.getDocumentElement(),
				"isMultiAPICall");
		
		Element outputElem = null;
		
		Element errorElem = null;
		
		// Builds the reply shape controllerData.MashupRefs.MashupRef up front; later steps only
		// append per-ref entries to mashupRefJSON and serialize mashupOutputJSON, so output
		// reaches the client through this nesting.
		JSONObject mashupOutputJSON = new JSONObject();
		JSONObject controllerDataJSON = new JSONObject();
		JSONObject mashupRefsJSON = new JSONObject();
		JSONArray mashupRefJSON = new JSONArray();
		try {
			mashupOutputJSON.put("controllerData", controllerDataJSON);
			controllerDataJSON.put("MashupRefs", mashupRefsJSON);
			mashupRefsJSON.put("MashupRef", mashupRefJSON);
		} catch (JSONException e1) {
			logger.error(e1);
		}
		
		// Keys are mashupRefId plus the list index, so two refs sharing a ref id stay separate;
		// for example, ref id getOrder at positions 0 and 2 gives getOrder_0 and getOrder_2. A
		// missing key later means the ref is not sent in the batch.
		HashMap<String, Element> inputMap = new HashMap<String, Element>();
		
		if(isMultiAPICall){
			for (int i = 0; i < mashupRefList.size(); i++) {
				Element mashupRef = mashupRefList.get(i);
				String mashupId = SCXmlUtil.getAttribute(mashupRef, "mashupId");
				String mashupRefId = SCXmlUtil.getAttribute(mashupRef, "mashupRefId");
				boolean isPaginationMashup = SCUIPaginationUtils.isPaginationMashup(uiContext, mashupId);
				// The mashup input is the first child element under the ref's Input element.
				Element inputEle = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(mashupRef, "Input"));
				try
				{
					// Pagination mashups get their input rebuilt from the paging data of the
					// MashupRef; if that throws, the catch below logs it and no key is stored, so
					// this ref is left out of both the call and the output.
					if (isPaginationMashup) { 
						SCUIPaginationUtils.setCufMode();
						inputEle = SCUIPaginationUtils.constructPaginationAPIInput(mashupRef, inputEle, uiContext);
						inputMap.put(mashupRefId + "_" + i,inputEle);
						
				    }else{
				    	inputMap.put(mashupRefId + "_" + i,inputEle);
				    }
				}
				catch (Exception e)
				{
					logger.error(e);
				}
			}
			
			/*******************Dev Mode*****************************/
			if (SCUIUtils.isDevMode()) {
				for (int i = 0; i < mashupRefList.size(); i++) {
					Element mashupRef = mashupRefList.get(i);
					String mashupId = SCXmlUtil.getAttribute(mashupRef, "mashupId");
					String mashupRefId = SCXmlUtil.getAttribute(mashupRef, "mashupRefId");
					InputStream stream = uiContext.getServletContext().getResourceAsStream("/apidata/" + mashupId + ".xml");
					if (null != stream) {
						Document tempDocument = SCXmlUtil.createFromStream(stream);
						if (null != tempDocument) {
							JSONObject mashupRefOutputJSON = new JSONObject();
							try {
								mashupRefOutputJSON.put("mashupId", mashupId);
								mashupRefOutputJSON.put("mashupRefId", mashupRefId);
								mashupRefOutputJSON.put("Output",
										SCUIJSONUtils.getJSONFromXML(tempDocument, uiContext));
							} catch (JSONException e) {
								logger.error(e);
							}
							mashupRefJSON.add(mashupRefOutputJSON);
							inputMap.remove(mashupRefId + "_" + i);
						}
					}
				}
			}
			
			ArrayList<SCUIXAPIMashupLeaf> flattenedMashups = new ArrayList<SCUIXAPIMashupLeaf>();
			String resourceId = "";
			// Only refs still in inputMap become leaves, in list order; each leaf keeps its ref id
			// so that results can be matched back after the batch.
			int length = mashupRefList.size();
			for (int i = 0; i < length; i++) {
				Element mashupRef = mashupRefList.get(i);
				String mashupId = SCXmlUtil.getAttribute(mashupRef, "mashupId");
				String mashupRefId = SCXmlUtil.getAttribute(mashupRef, "mashupRefId");
				if(inputMap.containsKey(mashupRefId + "_" + i))
				{
				SCUIMashupMetaData mashupMetaData = SCUIXAPIMashupUtils.getMashupMetadata(uiContext, mashupId);
				SCUIXAPIMashupLeafMetaData leaf = new SCUIXAPIMashupLeafMetaData(mashupId, mashupMetaData);
				SCUIXAPIMashupLeaf leafMashup = new SCUIXAPIMashupLeaf();
				leafMashup.setLeafMetaData(leaf);
				leafMashup.setInputElement(inputMap.get(mashupRefId + "_" + i));
				leafMashup.setMashupRefId(mashupRefId);
				flattenedMashups.add(leafMashup);
				// Overwritten for each leaf, so the batch is sent with the resource id of the last
				// leaf built; it stays empty when no leaf is built.
				resourceId = mashupMetaData.getResourceId();
				}
			}
			
			try {
				// One call runs all leaves; on success each leaf carries its own output element,
				// which the loop below reads.
				SCUIXAPIMashupUtils.invokeMultiXAPICall(uiContext, resourceId, flattenedMashups);
			} catch (SCUIMashupException mashupEx) {
				logger.error("Error occured while calling mashup :: SCUIMashupException");
				// Any failure sets errorElem, which skips the success block below, so
				// MashupOutputString is not written and any dev mode entries already added are not
				// published.
				errorElem = mashupEx.getExceptionAsXML().getDocumentElement();
				uiContext.replaceAttribute("MashupOutputStatus", "MASHUPERROR");
				uiContext.replaceAttribute("MashupOutputErrorString",
						SCUIJSONUtils.getJSONFromXML(
								ISFUtils.removeExcessInformationFromErrorElem(errorElem, uiContext), uiContext));
				mashupExecutionStatus = MASHUPERROR;
			} catch (APIManager.XMLExceptionWrapper xme) {
				logger.error("Error occured while calling mashup :: XMLExceptionWrapper");
				errorElem = SCXmlUtil.createFromString(xme.getXML().toString()).getDocumentElement();
				uiContext.replaceAttribute("MashupOutputStatus", "ERROR");
				uiContext.replaceAttribute("MashupOutputErrorString",
						SCUIJSONUtils.getJSONFromXML(
								ISFUtils.removeExcessInformationFromErrorElem(errorElem, uiContext), uiContext));
				mashupExecutionStatus = ERROR;
			} catch (Exception e) {
				logger.error("Error occured while calling mashup :: Exception");
				logger.error(e);
				// No detail is available in this case, so an empty Error element is passed on as
				// the error content.
				errorElem  = SCXmlUtil.createDocument("Error").getDocumentElement();
				uiContext.replaceAttribute("MashupOutputStatus", "ERROR");
				uiContext.replaceAttribute("MashupOutputErrorString",
						SCUIJSONUtils.getJSONFromXML(
								ISFUtils.removeExcessInformationFromErrorElem(errorElem, uiContext), uiContext));
				mashupExecutionStatus = ERROR;
			}
			
			
			if(errorElem == null)
			{
				
				int mashupLeaflength = flattenedMashups.size();
				for(int index = 0 ; index < mashupLeaflength ; index++)
				{
					SCUIXAPIMashupLeaf leaf = flattenedMashups.get(index);
					
					Element mashupOutputElement = leaf.getOutputElement();
					String mashupRefId = leaf.getMashupRefId();
					String mashupId = leaf.getMashupId();
					boolean isPaginationMashup = SCUIPaginationUtils.isPaginationMashup(uiContext, mashupId);
					
					// For pagination output whose LastRecord has no child element, the last child
					// of the API output is copied into a new LastRecord element, so the output
					// carries its final record there.
					if (isPaginationMashup && mashupOutputElement != null) {
						
						Element actualAPIOutput = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(
								mashupOutputElement, "Output", true));
				    	
				    	Element existingLastRecordElem = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(
				    			mashupOutputElement, "LastRecord"));
				    	
				    	if(SCUIUtils.isVoid(existingLastRecordElem)){
				    		Element lastRecord = SCXmlUtil.getLastChildElement(actualAPIOutput);				            
				            Element lastRecordEl = SCXmlUtil.createChild(mashupOutputElement, "LastRecord");
				            SCXmlUtil.importElement(lastRecordEl, lastRecord);
				    	}
			    	}
					
					JSONObject mashupRefOutputJSON = new JSONObject();
					try {
						mashupRefOutputJSON.put("mashupId", mashupId);
						mashupRefOutputJSON.put("mashupRefId", mashupRefId);
						// A leaf with no output still gets an entry with its ids, just without
						// Output.
						if(mashupOutputElement != null) {
							mashupRefOutputJSON.put("Output", SCUIJSONUtils.getJSONObjectFromXML(mashupOutputElement,
							uiContext));
						}
					} catch (JSONException e) {
						logger.error(e);
					}
					mashupRefJSON.add(mashupRefOutputJSON);
				}
				// Written once all leaves are added, also when dev mode answered every ref and no
				// leaf ran.
				uiContext.replaceAttribute("MashupOutputStatus", "SUCCESS");
				uiContext.replaceAttribute("MashupOutputString",
				SCUIJSONUtils.toString(mashupOutputJSON));
				mashupExecutionStatus = SUCCESS;
			}
			
		}
		else{
			// Mashups run one at a time in list order; the first exception breaks the loop, so
			// later refs are never called.
			for (int i = 0; i < mashupRefList.size(); i++) {
				Element mashupRef = mashupRefList.get(i);
				String mashupId = SCXmlUtil.getAttribute(mashupRef, "mashupId");
				String mashupRefId = SCXmlUtil.getAttribute(mashupRef, "mashupRefId");
				String cached = SCXmlUtil.getAttribute(mashupRef, "cached");
				String isPaginated = SCXmlUtil.getAttribute(mashupRef, "isPaginated");
				
				logger.debug("calling mashup :: " + mashupId);
								
				boolean isPaginationMashup = SCUIPaginationUtils.isPaginationMashup(uiContext, mashupId);
				
				Element inputEle = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(mashupRef, "Input"));
				
				/*To invoke pagination mashups using platform
				*
				*Invoking paginated mashups like platform handlers
				*Step1 : Call SCUIPaginationUtils.constructPaginationAPIInput to construct input element using meta data configured in the block
				*/
				if (isPaginationMashup) { 			
					logger.debug("Paginated Mashup");
					inputEle = SCUIPaginationUtils.constructPaginationAPIInput(mashupRef, inputEle, uiContext);
			    }
				
				try {
					// outputElem is declared outside the loop but is assigned on every call that
					// returns, and a throw breaks the loop, so it never carries a previous ref's
					// output into this one.
					outputElem =(Element)SCUIMashupHelper.invokeMashup(mashupId, inputEle, uiContext);
				} catch (SCUIMashupException mashupEx) {
					logger.error("Error occured while calling mashup :: SCUIMashupException");
					// Status is overwritten with an error value, but MashupOutputString keeps the
					// JSON written after the last successful ref, so outputs of earlier refs
					// remain in the context.
					errorElem = mashupEx.getExceptionAsXML().getDocumentElement();
					uiContext.replaceAttribute("MashupOutputStatus", "MASHUPERROR");
					uiContext.replaceAttribute("MashupOutputErrorString",
									SCUIJSONUtils.getJSONFromXML(
											ISFUtils.removeExcessInformationFromErrorElem(errorElem, uiContext), uiContext));
					mashupExecutionStatus = MASHUPERROR;
					break;
				} catch (APIManager.XMLExceptionWrapper xme) {
					logger.error("Error occured while calling mashup :: XMLExceptionWrapper");
					errorElem = SCXmlUtil.createFromString(xme.getXML().toString()).getDocumentElement();
					uiContext.replaceAttribute("MashupOutputStatus", "ERROR");
					uiContext.replaceAttribute("MashupOutputErrorString",
									SCUIJSONUtils.getJSONFromXML(
											ISFUtils.removeExcessInformationFromErrorElem(errorElem, uiContext), uiContext));
					mashupExecutionStatus = ERROR;
					break;
				} catch (Exception e) {
					logger.error("Error occured while calling mashup :: Exception");
					logger.error(e);
					errorElem  = SCXmlUtil.createDocument("Error").getDocumentElement();
					uiContext.replaceAttribute("MashupOutputStatus", "ERROR");
					uiContext.replaceAttribute("MashupOutputErrorString",
									SCUIJSONUtils.getJSONFromXML(
											ISFUtils.removeExcessInformationFromErrorElem(errorElem, uiContext), uiContext));
					mashupExecutionStatus = ERROR;
					break;
				}
				
				/*To invoke pagination mashups using platform
				*
				*Invoking paginated mashups like platform handlers
				*Step2 :  Set Last Record Element  
				*/
				
				
				if (isPaginationMashup && outputElem != null ) {
					
					Element actualAPIOutput = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(outputElem, "Output", true));
			    	
			    	Element existingLastRecordElem = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(outputElem, "LastRecord"));
			    	
			    	// Same LastRecord step as in the batched path: it runs only when LastRecord
			    	// has no child element, and it copies the last child of the API output.
			    	if(SCUIUtils.isVoid(existingLastRecordElem)){
			    		Element lastRecord = SCXmlUtil.getLastChildElement(actualAPIOutput);				            
			            Element lastRecordEl = SCXmlUtil.createChild(outputElem, "LastRecord");
			            SCXmlUtil.importElement(lastRecordEl, lastRecord);
			    	}
		    	}
			
				JSONObject mashupRefOutputJSON = new JSONObject();
				try {
					mashupRefOutputJSON.put("mashupId", mashupId);
					mashupRefOutputJSON.put("mashupRefId", mashupRefId);
					// When the ref carries a non-empty cached value, that value and the input
					// actually sent (after any pagination rebuild) are echoed back next to the
					// output.
					if (cached != null && !cached.isEmpty()) {
						mashupRefOutputJSON.put("cached", cached);
						mashupRefOutputJSON.put("Input", SCUIJSONUtils.getJSONObjectFromXML(inputEle, uiContext));
					}
					// isPaginated is passed through only when the attribute is exactly true; any
					// other value leaves the flag out.
					if("true".equals(isPaginated)) {
						mashupRefOutputJSON.put("isPaginated", true);
					}
					if(outputElem!=null) {
						mashupRefOutputJSON.put("Output", SCUIJSONUtils.getJSONObjectFromXML(outputElem, uiContext));
					}
				} catch (JSONException e) {
					logger.error(e);
				}
				mashupRefJSON.add(mashupRefOutputJSON);
				// Status and the full JSON built so far are rewritten after each ref; with no
				// MashupRef elements, neither attribute is set and SUCCESS is still returned.
				uiContext.replaceAttribute("MashupOutputStatus", "SUCCESS");
				uiContext.replaceAttribute("MashupOutputString",
						SCUIJSONUtils.toString(mashupOutputJSON));
				mashupExecutionStatus = SUCCESS;
			}
		}
        // Returns the last status set: SUCCESS after a run without caught failures, or MASHUPERROR
        // or ERROR from the catch that fired.
        return mashupExecutionStatus;
    }

}
