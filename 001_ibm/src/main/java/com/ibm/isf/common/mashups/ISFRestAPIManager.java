/*
 * Runs a REST-backed mashup by turning its XML input into one HTTP call and converting the JSON
 * reply back to XML. execute validates the input, reads the base endpoint through RESTClient, and
 * calls invokeRESTApi. That method takes the verb from the HTTPMethod attribute and the path from
 * RestURL, builds a GET, POST, PUT or DELETE request and sends it through invokeRESTMethods, which
 * uses a new client for each call. The reply body becomes a document whose root is named after the
 * mashup's output template. Subclasses can override each protected step.
 */
package com.ibm.isf.common.mashups;

import com.ibm.isf.common.RESTClient;
import com.ibm.sterling.afc.jsonutil.PLTJSONUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIJSONException;
import com.sterlingcommerce.ui.web.framework.utils.SCUIJSONUtils;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;

/**
 *  This is the main class that drives all the REST API calls in ISF
 *
 */
public class ISFRestAPIManager implements ISCUIMashup {

	private final YFCLogCategory logger = YFCLogCategory.instance(ISFRestAPIManager.class);

	/**
	 * This method is responsible for handling the REST Api requests.
	 */
	@Override
	public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext ctx) {	
		// The input is cast without a type check, so a non-Element input fails here with a
		// ClassCastException.
		Element inputEl = (Element)input;
		String restEndpoint = "";
		
		// Validate the mashup input and the context	
		validateMashupInput(ctx, mashupMetaData.getMashupId(), inputEl);	
		
		// Get the REST endpoint and call the generic invoke REST service method.
		restEndpoint = getRESTendPoint();
		Element restAPIOutput = invokeRESTApi(inputEl, mashupMetaData, ctx, restEndpoint);
		
		return restAPIOutput;		
	}

	/**
	 * Only logs the mashup id at debug level; a subclass can override it to reject input before
	 * any request is sent.
	 */
	protected void validateMashupInput(SCUIContext context, String mashupId, Element inputEl)
	{
		if (logger.isDebugEnabled()) {
			logger.debug("calling validateMashupInput for mashupId " + mashupId);
		}
		
	}
	
	protected String getRESTendPoint(){
		String restEndPoint = "";
		
			// RESTClient returns the isf.sim.endpoint property for "SIM", so the base URL always
			// comes from that property.
			restEndPoint = RESTClient.getRESTendPoint("SIM");
		
		if(SCUIUtils.isVoid(restEndPoint)){
		}
		
		return restEndPoint;
	}
	
	protected Element invokeRESTApi(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext ctx, String restEndpoint){
		String httpMethod = null;
		HttpRequestBase request=null;
		HttpResponse response=null;
		String responseString = null;
		Element eRestData = null;
		String restURL = null;
		Element output = null;
		
		if(!SCUIUtils.isVoid(inputEl)){
			// build URL
			eRestData = inputEl;
			httpMethod = SCXmlUtil.getAttribute(inputEl, "HTTPMethod");
			// A slash is always inserted: endpoint E and RestURL "stores/10/items" give
			// "E/stores/10/items", and a RestURL starting with a slash would give a doubled slash.
			restURL = restEndpoint.concat("/").concat(SCXmlUtil.getAttribute(inputEl, "RestURL"));
		}
		// The verb is compared exactly, so it must be upper case.
		if(SCUIUtils.equals(httpMethod, "GET")) {
			request = new HttpGet(restURL);
			response = invokeRESTMethods(request,response);
		}else if(SCUIUtils.equals(httpMethod, "POST")) {
			request = new HttpPost(restURL);
			request.setHeader("Content-Type", "application/json");
			Element restInput = SCXmlUtil.getChildElement(inputEl, "Input");
			HttpEntity entity;
			// The Input child is converted to JSON and only the object under its Input key is
			// serialized, so the wrapper name does not appear in the request body.
			JSONObject inputObj = SCUIJSONUtils.getJSONObjectFromXML(restInput);
			String body = "";
			try {
				body = SCUIJSONUtils.toString((JSONObject)inputObj.get("Input"));
			} catch (JSONException e) {
				throw new SCUIJSONException(e);
			}
			try {
				entity = new ByteArrayEntity(body.getBytes("UTF-8"));
				((HttpPost) request).setEntity(entity);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}			
		    response = invokeRESTMethods(request,response);
		}else if(SCUIUtils.equals(httpMethod, "PUT")) {
			request = new HttpPut(restURL);
			request.setHeader("Content-Type", "application/json");
			// eRestData holds the same element as inputEl here, so PUT builds its body exactly as
			// POST does.
			Element restInput = SCXmlUtil.getChildElement(eRestData, "Input");
			HttpEntity entity;
			JSONObject inputObj = SCUIJSONUtils.getJSONObjectFromXML(restInput);
			String body = "";
			try {
				body = SCUIJSONUtils.toString((JSONObject)inputObj.get("Input"));
			} catch (JSONException e) {
				throw new SCUIJSONException(e);
			}
			try {
				entity = new ByteArrayEntity(body.getBytes("UTF-8"));
				((HttpPut) request).setEntity(entity);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}			
		    response = invokeRESTMethods(request,response);
		}else if(SCUIUtils.equals(httpMethod, "DELETE")) {
			// DELETE, like GET, is sent without a body.
			request = new HttpDelete(restURL); 
			response = invokeRESTMethods(request,response);
		}
		
		try {
			// The entity was buffered in invokeRESTMethods, so it can still be read after that
			// method closed the client.
			HttpEntity responseEntity = response.getEntity();
			// A reply with no entity, or an empty body, yields a null result.
			if (responseEntity == null) {
				return output;
			}
			responseString = EntityUtils.toString(responseEntity,"UTF-8");
			if (SCUIUtils.isVoid(responseString)) {
				return output;
			}
			// Used when the mashup defines no Template or an empty one; a template whose first
			// element is Item gives a root named Item.
			String rootName = "Entity";
			
			// the root of the mashup's output template names the converted document
			Element elem = mashupMetaData.getMashupElement();
			Element templateElem = SCXmlUtil.getChildElement(
					SCXmlUtil.getChildElement(elem, "API"), "Template");
			if (!SCUIUtils.isVoid(templateElem)) {
				Element template = SCXmlUtil.getFirstChildElement(templateElem);
				if (!SCUIUtils.isVoid(template)) {
					rootName = template.getNodeName();
				}
			}
			output = PLTJSONUtils.getDocFromJSON(responseString, rootName).getDocumentElement();
			
			
		} catch (ParseException e) {
			// Parsing and I/O failures are rethrown unchecked, and JSON failures as
			// SCUIJSONException.
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new SCUIJSONException(e);
		}
		return output;
	}
	protected HttpResponse invokeRESTMethods(HttpRequestBase request, HttpResponse response){		
		// A new client is built for each call and closed in the finally block.
		CloseableHttpClient client = HttpClientBuilder.create().build();	
		try {
			 response = client.execute(request);
			 if (response.getEntity() != null) {
				 // Buffering copies the body into memory before client.close() runs; the caller
				 // could not read the stream otherwise.
				 response.setEntity(new BufferedHttpEntity(response.getEntity()));
			 }
		}catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
		return response;
	}
	

}
