package com.ibm.isf.common.mashups;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIMashupException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIJSONException;
import com.sterlingcommerce.ui.web.framework.utils.SCUIJSONUtils;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.io.IOException;
import java.util.Locale;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;

/**
 * Mashup that calls a REST endpoint described by the input attributes HTTPMethod, RestURL and
 * RestEndPointConfigProperty, and returns the JSON reply converted to XML.
 */
public class SCUIRestAPIManager implements ISCUIMashup{

	private final YFCLogCategory logger = YFCLogCategory
			.instance(com.ibm.isf.common.mashups.SCUIRestAPIManager.class);

	@Override
	public Object execute(Object input, SCUIMashupMetaData mashupMetaData,SCUIContext ctx) {
		// The framework input must be an Element; any other type fails this cast.
		// The subclass hook runs first and may build the input itself when none was given.
		Element inputEl = massageInput((Element) input, mashupMetaData, ctx);
		Element outputElem = null;
		// validate the mashup input

		validateMashupInput(inputEl,mashupMetaData);

		// get the HTTP Method
		String httpMethod = SCXmlUtil.getAttribute(inputEl, "HTTPMethod");

		String relativeURL = SCXmlUtil.getAttribute(inputEl, "RestURL");

		// The base URL is looked up by property name, so a missing or empty property throws before
		// any HTTP call is made.
		String restEndPointURL = getRESTendPoint(SCXmlUtil.getAttribute(inputEl, "RestEndPointConfigProperty"),mashupMetaData.getMashupId());

		// With no token in the session this is empty, and the request still goes out with just
		// "Bearer " as its Authorization header.
		String jwtToken = getJWTAuthToken(ctx);

		try {

			// A status outside 2xx throws SCUIMashupException from the do* methods; it is not
			// caught below and reaches the caller unchanged.
			String responseString = invokeRESTApi(httpMethod,relativeURL,restEndPointURL,jwtToken,inputEl,ctx);

			if (!SCUIUtils.isVoid(responseString)) {
				// Only a non-empty reply is parsed as JSON; an empty reply gets the ApiSuccess
				// marker instead.
				outputElem = processRestOutput(responseString,mashupMetaData);
			}else{
				// empty response: return a success marker element
				outputElem = SCXmlUtil.createDocument("ApiSuccess").getDocumentElement();
			}

			
		} catch (ClientProtocolException e) {			
			// ClientProtocolException is a subclass of IOException, so this catch must stay first.
			// Both are rethrown as mashup exceptions that carry only the message.
			SCUIMashupException exception = new SCUIMashupException(e.getMessage());
			throw exception;
		} catch (IOException e) {
			SCUIMashupException exception = new SCUIMashupException(e.getMessage());
			throw exception;
		}

		return massageOutput(outputElem, mashupMetaData, ctx);

	}

	/**
	 * Returns the mashup input unchanged; subclasses override it to prepare the input.
	 */
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return inputEl;
	}

	/**
	 * Returns the mashup output unchanged; subclasses override it to rework the output.
	 */
	public Element massageOutput(Element outputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return outputEl;
	}

	/**
	 * This is method invokes the appropriate HTTP API call depending upon the HTTP Method specified
	 * @param httpMethod HTTP Method
	 * @param relativeURL Rest API URL
	 * @param restEndPointURL Base End point url for Rest Api
	 * @param jwtToken Authentication token
	 * @param inputEl Input Xml element
	 * @return string representation of the response.
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	protected String invokeRESTApi (String httpMethod,String relativeURL,String restEndPointURL, String jwtToken,Element inputEl,SCUIContext ctx) throws ClientProtocolException, IOException{

		// Base and relative parts are joined with a single slash, e.g. base "svc" and RestURL
		// "locations/42" give "svc/locations/42".
		String restAPIurl = restEndPointURL.concat("/").concat(relativeURL);

		String response = null;
		httpMethod = (httpMethod == null) ? null : httpMethod.toUpperCase(Locale.ROOT);
		// An HTTPMethod matching none of these branches leaves the response null.
		if (SCUIUtils.equals(httpMethod, "GET")) {
			response = doGet(restAPIurl,jwtToken);

		} else if (SCUIUtils.equals(httpMethod, "POST")) {			
			// Only POST, PUT and PATCH send a body, and it is built from the first child element of the
			// input.
			String body = getRequestBody(inputEl,ctx);
			response = doPost(restAPIurl,jwtToken,body);

		} else if (SCUIUtils.equals(httpMethod, "PUT")) {
			String body = getRequestBody(inputEl,ctx);
			response = doPut(restAPIurl,jwtToken,body);

		} else if (SCUIUtils.equals(httpMethod, "PATCH")) {
			String body = getRequestBody(inputEl,ctx);
			response = doPut(new HttpPatch(restAPIurl),jwtToken,body);

		} else if (SCUIUtils.equals(httpMethod, "DELETE")) {
			response = doDelete(restAPIurl,jwtToken);
		}

		return response;
	}

	/**
	 * This method transform the Rest Api output in JSON format to XML
	 * @param responseString Response string from rest api invocation
	 * @param mashupMetaData Mashup Metadata
	 * @return The instance of Element
	 */
	private Element processRestOutput(String responseString,SCUIMashupMetaData mashupMetaData){
		// "Entity" is the fallback root name when the mashup definition has no API/Template
		// element or the template has no child.
		String rootName = "Entity";
		Element elem = mashupMetaData.getMashupElement();
		Element templateElem = SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(elem, "API"), "Template");
		if(!SCUIUtils.isVoid(templateElem)){
			Element template = SCXmlUtil.getFirstChildElement(templateElem);
			if(!SCUIUtils.isVoid(template)){
				// The template's first element names the output root, e.g. a <Location/> template
				// makes the JSON reply parse into a Location element.
				rootName = template.getNodeName();
			}
		}

		Element output = SCUIJSONUtils.getDocFromJSON(responseString, rootName).getDocumentElement();
		return output;
	}

	/**
	 * This method transform the inputXML from mashup to JSON string
	 * @param inputEl Input XML to the mashup call
	 * @param ctx SCUIContext
	 * @return string representation of json 
	 */
	protected String getRequestBody(Element inputEl,SCUIContext ctx) {

		// The first child element is the payload, and it is expected to be present.
		Element restInput = SCXmlUtil.getFirstChildElement(inputEl);
		String rootName = restInput.getNodeName();

		JSONObject inputObj =
				SCUIJSONUtils.getJSONObjectFromXML(restInput, ctx);		
		String body = "";
		try {
			// The JSON is keyed by the payload element's name, so only its content is sent. For
			// example, <Input><Order No="1"/></Input> sends Order's content without an "Order"
			// wrapper.
			body =	SCUIJSONUtils.toString((JSONObject) inputObj.get(rootName));

		} catch (JSONException e) {
			// JSON errors are rethrown unchecked, which keeps this method's signature free of
			// JSONException.
			throw new SCUIJSONException(e);
		}

		return body;
	}

	/**
	 * This method invokes the GET Http method on the input URL
	 * @param restAPIurl Rest API URL
	 * @param jwtToken Authentication token
	 * @return string representation of the response
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	protected String doGet(String restAPIurl,String jwtToken) throws ClientProtocolException, IOException{

		// Each call builds its own client, and the finally block closes it even when the status
		// check throws.
		CloseableHttpClient client = HttpClientBuilder.create().build();
		String responseString = null;
		try{
			HttpGet request = new HttpGet(restAPIurl);
			request.addHeader("Content-Type", "application/json");
			request.addHeader("Accept", "application/json");
			request.addHeader("Authorization", "Bearer " + jwtToken);

			CloseableHttpResponse response = client.execute(request);

			int httpStatuscode =response.getStatusLine().getStatusCode();

			// Only 200–299 counts as success, e.g. 201 passes and 302 fails. The status is kept on
			// the exception as httpStatuscode.
			if (httpStatuscode < 200 || httpStatuscode >= 300) {
				SCUIMashupException exception = new SCUIMashupException("HTTP Request failed");
				exception.setAttribute("httpStatuscode", String.valueOf(httpStatuscode));
				throw exception;
			}

			// The reply body is decoded as UTF-8.
			responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			client.close();
		}
		return responseString;

	}

	/**
	 * This method invokes the POST Http method on the input URL
	 * @param restAPIurl Rest API URL
	 * @param jwtToken Authentication token
	 * @param body Request payload for POST method
	 * @return string representation of the response
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	protected String doPost(String restAPIurl,String jwtToken,String body) throws ClientProtocolException, IOException{

		// Same flow as doGet, plus a JSON body.
		CloseableHttpClient client = HttpClientBuilder.create().build();
		String responseString = null;
		try{
			HttpPost request = new HttpPost(restAPIurl);
			request.addHeader("Content-Type", "application/json");
			request.addHeader("Accept", "application/json");
			request.addHeader("Authorization", "Bearer " + jwtToken);
			// The body is sent as UTF-8 bytes. The entity carries no content type of its own, so
			// the header above declares it as JSON.
			HttpEntity entity = new ByteArrayEntity(body.getBytes("UTF-8"));
			request.setEntity(entity);
			CloseableHttpResponse response = client.execute(request);

			int httpStatuscode =response.getStatusLine().getStatusCode();

			if (httpStatuscode < 200 || httpStatuscode >= 300) {
				SCUIMashupException exception = new SCUIMashupException("HTTP Request failed");
				exception.setAttribute("httpStatuscode", String.valueOf(httpStatuscode));
				throw exception;
			}

			responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			client.close();
		}
		return responseString;

	}

	/**
	 * This method invokes the PUT Http method on the input URL
	 * @param restAPIurl Rest API URL
	 * @param jwtToken Authentication token
	 * @param body Request payload for PUT method
	 * @return string representation of the response
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	protected String doPut(String restAPIurl,String jwtToken,String body) throws ClientProtocolException, IOException{
		return doPut(new HttpPut(restAPIurl),jwtToken,body);
	}

	/**
	 * Sends the given PUT or PATCH request with the body.
	 */
	protected String doPut(HttpEntityEnclosingRequestBase request,String jwtToken,String body) throws ClientProtocolException, IOException{

		// Same flow as doPost, using PUT or PATCH.
		CloseableHttpClient client = HttpClientBuilder.create().build();
		String responseString = null;
		try{
			request.addHeader("Content-Type", "application/json");
			request.addHeader("Accept", "application/json");
			request.addHeader("Authorization", "Bearer " + jwtToken);
			HttpEntity entity = new ByteArrayEntity(body.getBytes("UTF-8"));
			request.setEntity(entity);
			CloseableHttpResponse response = client.execute(request);

			int httpStatuscode =response.getStatusLine().getStatusCode();

			if (httpStatuscode < 200 || httpStatuscode >= 300) {
				SCUIMashupException exception = new SCUIMashupException("HTTP Request failed");
				exception.setAttribute("httpStatuscode", String.valueOf(httpStatuscode));
				throw exception;
			}

			responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			client.close();
		}
		return responseString;

	}

	/**
	 * This method invokes the DELETE Http method on the input URL
	 * @param restAPIurl Rest API URL
	 * @param jwtToken Authentication token
	 * @return string representation of the response
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	protected String doDelete(String restAPIurl,String jwtToken) throws ClientProtocolException, IOException{
		// Same flow as doGet, using DELETE with no body.
		CloseableHttpClient client = HttpClientBuilder.create().build();

		String responseString = null;
		try{
			HttpDelete request = new HttpDelete(restAPIurl);
			request.addHeader("Content-Type", "application/json");
			request.addHeader("Accept", "application/json");
			request.addHeader("Authorization", "Bearer " + jwtToken);		
			CloseableHttpResponse response = client.execute(request);

			int httpStatuscode =response.getStatusLine().getStatusCode();

			if (httpStatuscode < 200 || httpStatuscode >= 300) {
				SCUIMashupException exception = new SCUIMashupException("HTTP Request failed");
				exception.setAttribute("httpStatuscode", String.valueOf(httpStatuscode));				
				throw exception;
			}


			responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			client.close();
		}
		return responseString;
	}	

	/**
	 * Checks run in order and each failure throws, so httpMethod is known to be non-empty before
	 * equalsIgnoreCase is called. The method name is accepted in any case here.
	 */
	protected void validateMashupInput(Element inputEl,SCUIMashupMetaData mashupMetaData){
		String httpMethod = SCXmlUtil.getAttribute(inputEl, "HTTPMethod");
		String restURL = SCXmlUtil.getAttribute(inputEl, "RestURL");
		String restEndpoint = SCXmlUtil.getAttribute(inputEl, "RestEndPointConfigProperty");

		if (SCUIUtils.isVoid(httpMethod) || SCUIUtils.isVoid(restURL)) {
			raiseExceptionForInputValidation("SCUIRestAPIManager:MashupInput Validation failed.HTTPMethod and RestURL needs to be passed: " , mashupMetaData.getMashupId());
		}

		boolean isHttpMethodValid = 
				httpMethod.equalsIgnoreCase("GET") || 
				httpMethod.equalsIgnoreCase("POST") || 
				httpMethod.equalsIgnoreCase("PUT")  || 
				httpMethod.equalsIgnoreCase("PATCH")  || 
				httpMethod.equalsIgnoreCase("DELETE") ;

		if(!isHttpMethodValid){
			raiseExceptionForInputValidation("SCUIRestAPIManager:MashupInput Validation failed.HTTPMethod is not a valid value: " , mashupMetaData.getMashupId());
		}

		if(SCUIUtils.isVoid(restEndpoint)){
			raiseExceptionForInputValidation("SCUIRestAPIManager:MashupInput Validation failed.RestEndPointConfigProperty is missing: " ,mashupMetaData.getMashupId());
		}
	}

	/**
	 * This method reads the endpoint url from the configured properties and validates it.
	 * @param restEndPointConfigProperty
	 * @param mashupid
	 * @return Base Rest API URL
	 */
	protected String getRESTendPoint(String restEndPointConfigProperty,String mashupid){
		// RestEndPointConfigProperty names a property; its value, not the attribute itself, is the
		// base URL.
		String restEndPointURL = APIManager.getInstance().getProperty(restEndPointConfigProperty);
		if(SCUIUtils.isVoid(restEndPointURL)){
			raiseExceptionForInputValidation("SCUIRestAPIManager:" + restEndPointConfigProperty + "is not a valid value " , mashupid);
		}
		return restEndPointURL;
	}

	/**
	 * This method raises exception
	 * @param errorMsg Error Message
	 * @param mashupid Mashup id
	 */
	protected void raiseExceptionForInputValidation(String errorMsg,String mashupid){
		// The log line omits the mashup id, but the exception appends it to the message and also
		// sets it as the mashupid attribute.
		logger.error(errorMsg);
		SCUIMashupException exception = new SCUIMashupException(errorMsg + mashupid);
		exception.setAttribute("mashupid", mashupid);		 
		// This method always throws, and callers rely on it never returning normally.
		throw exception;
	}

	/**
	 * This method gets the jwt token from the session context	 
	 * @param ctx SCUIContext
	 * @return jwt token
	 */
	protected String getJWTAuthToken(SCUIContext ctx) {
		// The token is read from the USER_JWT session attribute.
		String jwtToken = (String)ctx.getSession().getAttribute("USER_JWT");
		if (SCUIUtils.isVoid(jwtToken)) {
			return "";
		}
		return jwtToken;
	}
}
