/*
 * Static helpers for the UI mashup layer that reshape API input and output XML, read session and
 * UI-context state, and format times for display. processBaseMashupInput pulls the configured API
 * input template out of the mashup metadata. It uses that template to normalise sort instructions
 * and prune person-info attributes, then strips its own control flags before the input goes out.
 * The query timeout is fetched once through the getProperty mashup and cached in a static field
 * shared by every caller. The date helpers depend on getStoreTimezoneOffsetInMS, which reads the
 * CurrentStore session object to work out the store's offset from the server clock.
 */
package com.ibm.isf.mashups.utils;

import com.ibm.icu.util.Calendar;
import com.ibm.isf.core.utils.ISFSessionUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCLocale;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ISFMashupUtils {
    /**
     * Removes every attribute whose value is null or "" from this node and, recursively, from all
     * descendant elements. It then deletes child elements left with no attributes and no element
     * children, so a child holding only text is removed as well.
     */
    public static void removeEmptyAttributes(Node el) {
		NamedNodeMap attrs = el.getAttributes();
		ArrayList<String> names = new ArrayList<String>();

		if (attrs != null) {
			for (int i = 0; i < attrs.getLength(); i++) {
				if (attrs.item(i).getNodeValue() == null
						|| "".equalsIgnoreCase(attrs.item(i).getNodeValue())) {
					names.add(attrs.item(i).getNodeName());
				}
			}

			// Removal happens after the scan because removing from a live NamedNodeMap would shift
			// the indexes still being visited.
			for (String string : names) {
				attrs.removeNamedItem(string);
			}
		}

		// checking children's empty attrs
		int childLength = el.getChildNodes().getLength();
		ArrayList<Node> tobeDeleted = new ArrayList<Node>();
		for (int i = 0; i < childLength; i++) { // one child at a time
			Node child = el.getChildNodes().item(i);
			if (child != null && child.getNodeType() == Node.ELEMENT_NODE) {
				// The recursion runs before the emptiness test, so a child whose own children were
				// all pruned can be pruned in turn.
				removeEmptyAttributes(child);
				NamedNodeMap childAttrs = child.getAttributes();
				int elNodeCount = 0;
				int childOfChildLength = child.getChildNodes().getLength();
				// counting ONLY element children
				for (int j = 0; j < childOfChildLength; j++) {
					Node grandChild = child.getChildNodes().item(j);
					if (grandChild.getNodeType() == Node.ELEMENT_NODE) {
						elNodeCount++;
					}
				}
				if (
				// no attributes
				(childAttrs == null || (childAttrs != null && childAttrs
						.getLength() == 0))
						// no children or no element children
						&& (childOfChildLength == 0 || (elNodeCount == 0))) {
					tobeDeleted.add(child);
				}
			}
		}
		// Children are deleted only after the loop, because removing them inside it would shift
		// getChildNodes() indexes and skip siblings.
		Iterator<Node> it = tobeDeleted.iterator();
		while (it.hasNext()) {
			el.removeChild(it.next());
		}
	}
	
	 public static Element getCurrentUserFromSession(SCUIContext uiContext) {
			// Throws a NullPointerException if no CurrentUser object is in the session.
			YFCElement currentUserElem = (YFCElement) ISFSessionUtils.getObjFromSession(uiContext.getSession(), "CurrentUser");
			// Serialising the YFC element and parsing the text gives back an org.w3c.dom Element
			// built from a new document, not the session object itself.
			return SCXmlUtil.createFromString(currentUserElem.toString()).getDocumentElement();
		}

		/**
		 * A process-wide cache shared across all requests and sessions; "" means not yet loaded,
		 * and after the first load it is never refreshed.
		 */
		private static String sQueryTimeout = "";

		/**
		 * The first call loads the value through a mashup; later calls return the cached string
		 * without any backend call.
		 */
		public static String getQueryTimeoutProperty(SCUIContext uiContext) {
			if (!SCUtil.isVoid(sQueryTimeout))
				return sQueryTimeout.toString();
			else
				populateQueryTimeout(uiContext);
			return sQueryTimeout;
		}

		private static void populateQueryTimeout(SCUIContext uiContext) {
			// When the property is absent or void, the value falls back to "30".
			String sProperty = ISFMashupUtils.getPropertyValue(uiContext, "yfs.ui.queryTimeout");
			if (!SCUtil.isVoid(sProperty))
				sQueryTimeout = sProperty;
			else
				sQueryTimeout = "30";
		}

		/**
		 * Builds <GetProperty PropertyName="..."/> and calls the getProperty mashup. It returns
		 * the PropertyValue attribute, or "" when the output or the attribute is void, and mashup
		 * failures propagate unchanged.
		 */
		public static String getPropertyValue(SCUIContext uiContext, String sProperty) throws APIManager.XMLExceptionWrapper {
			String value = "";
			Element eGetProperty = SCXmlUtil.createDocument("GetProperty").getDocumentElement();
			eGetProperty.setAttribute("PropertyName", sProperty);
			Element eShipment;
			try {
				eShipment = (Element) SCUIMashupHelper.invokeMashup("getProperty", eGetProperty, uiContext);
			} catch (APIManager.XMLExceptionWrapper e) {
				throw e;
			}
			if (!SCUtil.isVoid(eShipment) && !SCUtil.isVoid(eShipment.getAttribute("PropertyValue")))
				value = eShipment.getAttribute("PropertyValue");
			return value;
		}

		/**
		 * Each criterion goes onto the Rules input only when it is non-void, so null or ""
		 * arguments are left out of the request instead of being sent as empty filters.
		 */
		public static Element getRuleValue(SCUIContext uiContext, String sRuleName, String sOrganizationCode, String sDocumentType) {
			Element eRules = SCXmlUtil.createDocument("Rules").getDocumentElement();

			if (!SCUtil.isVoid(sRuleName)) {
				eRules.setAttribute("RuleSetFieldName", sRuleName);
			}
			if (!SCUtil.isVoid(sOrganizationCode)) {
				eRules.setAttribute("CallingOrganizationCode", sOrganizationCode);
			}
			if (!SCUtil.isVoid(sDocumentType)) {
				eRules.setAttribute("DocumentType", sDocumentType);
			}
			try {
				return (Element) SCUIMashupHelper.invokeMashup("isf.common.getRuleDetails", eRules, uiContext);
			} catch (APIManager.XMLExceptionWrapper e) {
				throw e;
			}
		}
		
		/**
		 * Returns the controller input stored under scControllerInput, or null when it is absent
		 * or void.
		 */
		public static Element getRequestInput(SCUIContext uiContext) {
			Element temp = (Element) uiContext.getAttribute("scControllerInput");
			if (!SCUtil.isVoid(temp))
				return temp;
			return null;
		}
		public static String getCurrentShipNode(SCUIContext uiContext) {
			// The cast assumes the session value is a String; if the attribute is missing, the
			// result depends on what ISFSessionUtils returns.
			return (String) ISFSessionUtils.getObjFromSession(uiContext.getSession(),"CurrentShipNode");
		}
		
		public static String getCurrentLoginIdFromSession(SCUIContext uiContext) {
			// Goes through getCurrentUserFromSession, so it fails the same way when there is no
			// CurrentUser. A user without Loginid gives whatever getAttribute returns for a
			// missing attribute.
			Element currentUser = ISFMashupUtils.getCurrentUserFromSession(uiContext);
			String loginId = "";
			if (!SCUtil.isVoid(currentUser)) {
				loginId = currentUser.getAttribute("Loginid");
			}
			return loginId;
		}
		
		public static void addAttributeToUIContext(SCUIContext uiContext, String key, Object value) {
			uiContext.setAttribute(key, value);
		}

		/**
		 * Reads a value from the UI context and, when remove is true, clears it so a second read
		 * gets nothing.
		 */
		public static Object getAttributeFromUIContext(SCUIContext uiContext, String key, boolean remove) {
			Object obj = uiContext.getAttribute(key);
			if (remove == true)
				uiContext.removeAttribute(key);
			return obj;
		}
		
		public static Object getAttributeFromUIContext(SCUIContext uiContext, String key) {
			// The short form always removes, which makes the value a read-once hand-off between
			// steps.
			return ISFMashupUtils.getAttributeFromUIContext(uiContext, key, true);
		}
		
		public static void addAttributeToUIContext(SCUIContext uiContext, String key, Object classObj, Object value) {
			// The key is prefixed with the runtime simple class name of classObj, so a Foo
			// instance storing "x" uses "Foo_x". Readers must pass an object of the same class to
			// find it.
			uiContext.setAttribute(classObj.getClass().getSimpleName()+"_"+key, value);
		}
		
		public static Object getAttributeFromUIContext(SCUIContext uiContext, String key, Object classObj, boolean remove) {
			Object obj = uiContext.getAttribute(classObj.getClass().getSimpleName()+"_"+key);
			if (remove == true)
				uiContext.removeAttribute(classObj.getClass().getSimpleName()+"_"+key);
			return obj;
		}
		
		public static Object getAttributeFromUIContext(SCUIContext uiContext, String key, Object classObj) {
			// Removes the entry by default, like the untyped overload.
			return ISFMashupUtils.getAttributeFromUIContext(uiContext, key, classObj, true);
		}
	    
	    /**
	     * Applies the mashup's configured input template to the live API input; when apiInput is
	     * void nothing happens at all.
	     */
	    public static void processBaseMashupInput(Element apiInput,SCUIMashupMetaData mashupMetaData, SCUIContext uiContext, Logger logger){
	    	Element eMashup = mashupMetaData.getMashupElement();
	    	if (!SCUIUtils.isVoid(apiInput)) {
				// The template is the first child of API/Input in the mashup definition. Later
				// steps read it and can also modify it.
				Element eApi = SCXmlUtil.getChildElement(eMashup, "API");
				Element eInput = SCXmlUtil.getChildElement(eApi, "Input");
				if (!SCUIUtils.isVoid(eInput)) {
					Element eFirst = SCXmlUtil.getFirstChildElement(eInput);
					if (!SCUIUtils.isVoid(eFirst)) {
						Element eOrderBy = SCXmlUtil.getChildElement(eFirst,"OrderBy");
						if (!SCUIUtils.isVoid(eOrderBy)) {
							// Ordering is turned on only when the template defines an OrderBy.
							apiInput.setAttribute("IgnoreOrdering", "N");
							
							Element eAttribute = SCXmlUtil.getChildElement(eOrderBy, "Attribute");
							
							if (!SCUtil.isVoid(eAttribute)) {
								String sName = eAttribute.getAttribute("Name");
								if (!SCUtil.isVoid(sName)) {
									// A Name such as "OrderDate-Y" becomes Name="OrderDate" and
									// Desc="Y". With "A-B-C" only "A" and "B" are kept, and a Name
									// with no dash is left unchanged.
									String[] values = sName.split("-");
									if(values.length>1) {
										eAttribute.setAttribute("Name",values[0]);
										eAttribute.setAttribute("Desc",values[1]);
									}
									// The test uses the original name string. appendChild moves
									// the Attribute out of OrderBy into the new Extn child rather
									// than copying it.
									if(sName.contains("Extn")) {
										Element eExtn = SCXmlUtil.createChild(eOrderBy, "Extn");
										eExtn.appendChild(eAttribute);
									}
								}
							}
						}
						// Each person-info block in the input keeps only the attributes that the
						// template's first element of the same tag declares.
						cleanElementUsingTemplate(apiInput,eFirst,"PersonInfo");
						cleanElementUsingTemplate(apiInput,eFirst,"PersonInfoBillTo");
						cleanElementUsingTemplate(apiInput,eFirst,"PersonInfoShipTo");
						cleanElementUsingTemplate(apiInput,eFirst,"PersonInfoSoldTo");
						cleanElementUsingTemplate(apiInput,eFirst,"ShipNodePersonInfo");
					}
				}

				// A QueryTimeout the caller already set wins; the cached property is applied only
				// when the flag is Y/true and no timeout is present.
				if (SCXmlUtil.getBooleanAttribute(apiInput,"ApplyQueryTimeout",false)
						&& SCUtil.isVoid(apiInput.getAttribute("QueryTimeout"))) {

					apiInput.setAttribute("QueryTimeout",
							getQueryTimeoutProperty(uiContext));
				}

				// The flag is an instruction to this method only and is removed so it never
				// reaches the API.
				if(apiInput.hasAttribute("ApplyQueryTimeout"))
					apiInput.removeAttribute("ApplyQueryTimeout");
			}
	    }
	    
	    /**
	     * Same dash split of OrderBy/Attribute Name as processBaseMashupInput, applied straight to
	     * the input. It does not set IgnoreOrdering or move Extn attributes.
	     */
	    public static void processOrderBy(Element apiInput) {
	    	Element eOrderBy = SCXmlUtil.getChildElement(apiInput,"OrderBy");
			if (!SCUtil.isVoid(eOrderBy)) {
				Element eAttribute = SCXmlUtil.getChildElement(eOrderBy, "Attribute");

				if (!SCUtil.isVoid(eAttribute)) {
					String sName = eAttribute.getAttribute("Name");
					if (!SCUtil.isVoid(sName)) {
						String[] values = sName.split("-");
						if(values.length>1) {
							eAttribute.setAttribute("Name",values[0]);
							eAttribute.setAttribute("Desc",values[1]);
						}
					}
				}
			}
	    }
	    
	    /**
	     * Drops audit and lock attributes from every descendant element named exactly PersonInfo.
	     * Tags such as PersonInfoShipTo do not match, and outEl itself is not checked.
	     */
	    public static void processBaseMashupOutput(Element outEl){
	    	if(!SCUtil.isVoid(outEl)){
	    		NodeList nl = outEl.getElementsByTagName("PersonInfo");
	    		for(int i=0;i<nl.getLength();i++){
	    			Element ePersonInfo = (Element)nl.item(i);
	    			ePersonInfo.removeAttribute("Createts");
	    			ePersonInfo.removeAttribute("Modifyuserid");
	    			ePersonInfo.removeAttribute("Modifyprogid");
	    			ePersonInfo.removeAttribute("Createuserid");
	    			ePersonInfo.removeAttribute("Createprogid");
	    			ePersonInfo.removeAttribute("Modifyts");
	    			ePersonInfo.removeAttribute("Lockid");
	    		}
	    	}
	    }

		/**
		 * Nothing changes unless both the input and the template contain at least one element with
		 * this tag name, and only the template's first match is used as the whitelist.
		 */
		public static void cleanElementUsingTemplate(Element inputEl, Element eTemplate, String sElementName) {
			NodeList eInputList = inputEl.getElementsByTagName(sElementName);
			if (!SCUtil.isVoid(eInputList) && eInputList.getLength() > 0) {
				NodeList eTemplateList = eTemplate.getElementsByTagName(sElementName);
				if (!SCUtil.isVoid(eTemplateList) && eTemplateList.getLength() > 0) {
					Element eTemplateElement = (Element)eTemplateList.item(0);
					for(int i = 0;i < eInputList.getLength();i++) {
						Element eElement = (Element)eInputList.item(i);
						cleanElement(eElement, eTemplateElement);
					}
				}
			}
		}

		/**
		 * After a removal the next attribute slides into the current index, so i is decremented to
		 * check that index again instead of skipping an attribute.
		 */
		private static void cleanElement(Element eElement, Element eTemplate) {
			for(int i = 0;i < eElement.getAttributes().getLength();i++) {
				String sAttribute = eElement.getAttributes().item(i).getNodeName();
				if (!eTemplate.hasAttribute(sAttribute)) {
					eElement.removeAttribute(sAttribute);
					i--;
				}
			}
		}
		
		/**
		 * Always throws, because it delegates to throwErrorWithAdditionalData.
		 */
		public static void throwError(String errorCode, String errorDesc) {
			throwErrorWithAdditionalData(errorCode, errorDesc, null);
		}
		
		/**
		 * Builds Errors/Error carrying the code and description both as attributes and as
		 * Name/Value Attribute children, then always throws it as an XMLExceptionWrapper.
		 */
		public static void throwErrorWithAdditionalData(String errorCode, String errorDesc, Map<String, String> additionalData) {
			YFCDocument aDoc = YFCDocument.createDocument("Errors");
			YFCElement root = aDoc.getDocumentElement();
			YFCElement childElement = root.createChild("Error");
			childElement.setAttribute("ErrorCode", errorCode);
			childElement.setAttribute("ErrorDescription", errorDesc);
			
			YFCElement attr1 = childElement.createChild("Attribute");
			attr1.setAttribute("Name", "ErrorCode");
			attr1.setAttribute("Value", errorCode);
			YFCElement attr2 = childElement.createChild("Attribute");
			attr2.setAttribute("Name", "ErrorDescription");
			attr2.setAttribute("Value", errorDesc);
			
			if(additionalData!=null){
				for(String data:additionalData.keySet()){
					// AdditionalData entries are added under the Errors root, as siblings of
					// Error, one per map key in the map's iteration order.
					YFCElement additionalDataElement = root.createChild("AdditionalData");
					additionalDataElement.setAttribute("Name", data);
					additionalDataElement.setAttribute("Value", additionalData.get(data));
				}
			}
			
			APIManager.XMLExceptionWrapper xe = new APIManager.XMLExceptionWrapper(root);
			throw xe;
		}
		
		/**
		 * Returns the same error structure without throwing, but rooted at Error, with
		 * AdditionalData placed inside that Error element.
		 */
		public static Element getErrorOutputWithAdditionalData(String errorCode, String errorDesc, Map<String, String> additionalData) {
			Element root = SCXmlUtil.createDocument("Error").getDocumentElement();
			root.setAttribute("ErrorCode", errorCode);
			root.setAttribute("ErrorDescription", errorDesc);
			
			Element attr1 = SCXmlUtil.createChild(root, "Attribute");
			attr1.setAttribute("Name", "ErrorCode");
			attr1.setAttribute("Value", errorCode);
			Element attr2 = SCXmlUtil.createChild(root, "Attribute");
			attr2.setAttribute("Name", "ErrorDescription");
			attr2.setAttribute("Value", errorDesc);
			
			if(additionalData!=null){
				for(String data:additionalData.keySet()){
					Element additionalDataElement = SCXmlUtil.createChild(root, "AdditionalData");
					additionalDataElement.setAttribute("Name", data);
					additionalDataElement.setAttribute("Value", additionalData.get(data));
				}
			}
			
			return root;
		}
		
		/**
		 * Joins ImageLocation and ImageID with "/", so "img" and "123.jpg" give "img/123.jpg". If
		 * either is void, or the element is void, the result is "".
		 */
		public static String getItemImageUrl(Element ePrimaryInfo) {
			String sImageUrl="";
			if (!SCUIUtils.isVoid(ePrimaryInfo)) {
				if (!SCUIUtils.isVoid(ePrimaryInfo)) {
					String sImageLocation = SCXmlUtil.getAttribute(
							ePrimaryInfo, "ImageLocation");
					String sImageID = SCXmlUtil.getAttribute(ePrimaryInfo,
							"ImageID");
					if (!SCUIUtils.isVoid(sImageLocation)
							&& !SCUIUtils.isVoid(sImageID)) {
						sImageUrl = sImageLocation + "/" + sImageID;
					}
				}
			}
			return sImageUrl;
		}
		
		/**
		 * Integer division truncates toward zero: 90000 ms ahead gives 1, and 90000 ms past gives
		 * -1. The long is then narrowed to int.
		 */
		public static int calculateRemainingMinutes(Long currentTimeMillis, String expectShipDate) {
			YTimestamp expectedDate = YTimestamp.newMutableTimestamp(expectShipDate);
			long expectedDateMillis = expectedDate.getTime();
			
			long millisDifference = expectedDateMillis-currentTimeMillis;
			long minutesDifference = millisDifference/ (60*1000);
			return (int)minutesDifference;
		}
		
		/**
		 * Chooses a localized pattern by magnitude, with arguments in bundleArgs: 1500 minutes
		 * gives one day under "Day", and 125 gives args {2,5} under
		 * "MultipleHoursMultipleMinutes".
		 */
		public static String getFormattedTime(int minutesRemaining, SCUIContext uiContext) {
			String bundleString = "" ;
			Object[] bundleArgs = new Object[2];
			if(minutesRemaining >=1440) {
				// Whole days only; the leftover hours and minutes are dropped.
				int days = minutesRemaining/1440;
				bundleArgs[0]=days;
				if(days==1)
					bundleString = SCUILocalizationHelper.getString(uiContext,
							"Day");
				else
					bundleString = SCUILocalizationHelper.getString(uiContext,
							"Days");
			}
			else if(minutesRemaining >=60) {
				int hours = minutesRemaining/60;
				int minutes = minutesRemaining%60;
				bundleArgs[0]=hours;
				bundleArgs[1]=minutes;
				if(hours==1){
					if(minutes==1)
						bundleString = SCUILocalizationHelper.getString(uiContext,
								"1Hour1Minute");
					else if(minutes>0)
						bundleString = SCUILocalizationHelper.getString(uiContext,
								"1HourMultipleMinutes");
					else
						bundleString = SCUILocalizationHelper.getString(uiContext,
								"Hour");
				}
				else{
					if(minutes==1)
						bundleString = SCUILocalizationHelper.getString(uiContext,
								"MultipleHours1Minute");
					else if(minutes>0)
						bundleString = SCUILocalizationHelper.getString(uiContext,
								"MultipleHoursMultipleMinutes");
					else
						bundleString = SCUILocalizationHelper.getString(uiContext,
								"Hours");
				}
			}
			else if(minutesRemaining >=1){
				bundleArgs[0]=minutesRemaining;
				if(minutesRemaining==1)
					bundleString = SCUILocalizationHelper.getString(uiContext,
							"Minute");
				else
					bundleString = SCUILocalizationHelper.getString(uiContext,
							"Minutes");
			}
			else{
				// Zero or negative minutes return the literal "Overdue", which is not looked up in
				// the resource bundle.
				bundleString = "Overdue";
			}
			// MessageFormat fills {0} and {1} from bundleArgs; a pattern without placeholders
			// comes back as is.
			String formattedTime = MessageFormat.format(bundleString,bundleArgs);
			return formattedTime;
		}
		
		public static Element getCurrentStore(SCUIContext uiContext) {

			YFCElement eStore = (YFCElement) ISFSessionUtils.getObjFromSession(uiContext.getSession(),"CurrentStore");
			// Throws a NullPointerException if no CurrentStore is in the session; otherwise it
			// returns an element parsed into a new DOM from the stored element's text.
			return SCXmlUtil.createFromString(eStore.toString()).getDocumentElement();
		}
		
		/**
		 * An element counts as empty when it is void, or has no attributes and every child element
		 * is itself empty. Text content is never examined.
		 */
		public static boolean isElementEmpty(Element elem) {
			if(SCUIUtils.isVoid(elem))
				return true;
			if(elem.hasAttributes())
				return false;
			boolean isEmpty = true;
			Iterator<Element> childList = SCXmlUtil.getChildren(elem);
			while(childList.hasNext()){
				Element child = childList.next();
				if(!ISFMashupUtils.isElementEmpty(child)){
					isEmpty = false;
					break;
				}
			}
			return isEmpty;
		}

		/**
		 * Returns the current time, the store's day start, and the day end after
		 * numberOfDaysTillEnd days, both as formatted strings and as epoch milliseconds.
		 */
		public static HashMap<String, String> getCurrentStartAndEndDayTimes(
				SCUIContext uiContext, String reqdTimestampFormat, int offsetDaysToStart, int numberOfDaysTillEnd) {
			
			HashMap<String, String> timeMap = new HashMap<String, String>();
			
			YTimestamp currTime = YTimestamp.newTimestamp(offsetDaysToStart);
			
			long timezoneOffset_ms = getStoreTimezoneOffsetInMS(uiContext);
			
			/* removing the timezoneOffset from the current time to get the day start time consistent for all timezones. */
			YTimestamp ll = YTimestamp.newMutableTimestamp(currTime.getTime() - timezoneOffset_ms);
			
			ll.setBeginOfDay();
			
			ll = YTimestamp.newMutableTimestamp(ll.getTime() + timezoneOffset_ms);
			
			String currentTime = currTime.getString(reqdTimestampFormat);
			String dayStartTime = ll.getString(reqdTimestampFormat);
			String dayStartTimeMilliSec = new Long(ll.getTime()).toString();
			
			// Negative day counts are clamped to 0, which makes the end time one second before the
			// day start.
			if(numberOfDaysTillEnd < 0)
				numberOfDaysTillEnd = 0;

			/* adding 24 hours for each day in the future where the day end time is needed for calculation purposes. */
			ll.addHours(24*numberOfDaysTillEnd);
			// Taking off one second gives an inclusive end, so with 1 day the end is start plus
			// 23:59:59.
			ll = YTimestamp.newMutableTimestamp(ll.getTime() - 1000);
			
			String dayEndTime = ll.getString(reqdTimestampFormat);
			String dayEndTimeMilliSec = new Long(ll.getTime()).toString();
			
			timeMap.put("CurrentTime", currentTime);
			timeMap.put("DayStartTime", dayStartTime);
			timeMap.put("DayEndTime", dayEndTime);
			timeMap.put("DayStartTimeInMilliSec", dayStartTimeMilliSec);
			timeMap.put("DayEndTimeInMilliSec", dayEndTimeMilliSec);
			
			return timeMap;
			
		}
		
		/*
		 * Just a wrapper over the overloaded getCurrentStartAndEndDayTimes function 
		 * with offsetDaysToStart set to 0 and numberOfDaysTillEnd set to 1.
		 */
		public static HashMap<String, String> getCurrentStartAndEndDayTimes(
				SCUIContext uiContext, String reqdTimestampFormat) {
			
			// Delegates with an offset of 0 and a span of 1 day.
			return getCurrentStartAndEndDayTimes(uiContext, reqdTimestampFormat, 0, 1);
		}
		
		/**
		 * Uses an ICU Calendar in the default zone and locale, so month overflow follows calendar
		 * rules: Jan 31 plus 1 month lands on the last day of February.
		 */
		public static YTimestamp addMonths(long timeInMilliSec, int numOfMonths) {
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(YTimestamp.newTimestamp(timeInMilliSec));
			calendar.add(Calendar.MONTH, numOfMonths);
			
			YTimestamp yts = YTimestamp.newTimestamp(calendar.getTime().getTime());
			return yts;
		}
		
		public static long getStoreTimezoneOffsetInMS(SCUIContext uiContext) {
			
			// getSession(false) avoids creating a session. With no store, the locale code is ""
			// and the locale comes from that empty code.
			YFCElement eStore = (YFCElement) ISFSessionUtils.getObjFromSession(uiContext.getRequest().getSession(false), "CurrentStore");
			String storeLocaleCode = null;
			if(!SCUIUtils.isVoid(eStore))
				storeLocaleCode = eStore.getAttribute("LocaleCode");
			else
				storeLocaleCode = "";
			
			YFCLocale storeLocale = YFCLocale.getYFCLocale(storeLocaleCode);
			
			YTimestamp currTime = YTimestamp.newMutableTimestamp();
			// Formats now with the store's pattern, then parses that text as store-local time. The
			// gap between the two instants is the store offset in milliseconds.
			YTimestamp currTimeStore = new YTimestamp(currTime.getString(storeLocale.getTimestampFormat()), storeLocale, false);
			
			return (currTimeStore.getTime() - currTime.getTime());
		}
		
		/*
		 *  this function applies the store timezone offset to each date string and
		 *  formats the result with "reqdTimestampFormat"; empty entries become "".
		 * */
		public static String[] getTimezoneAdjustedTimings(SCUIContext uiContext, String reqdTimestampFormat,
				String[] dateStringArray) {
			
			// A void array is returned as the same reference rather than as a new array.
			if(SCUIUtils.isVoid(dateStringArray))
				return dateStringArray;
			
			// The offset is computed once and applied to every entry.
			long timezoneOffset_ms = getStoreTimezoneOffsetInMS(uiContext);
			
			String[] dateStringArray_return = new String[dateStringArray.length];
			
			for(int i=0; i<dateStringArray.length;i++) {
				
				if(!SCUIUtils.isVoid(dateStringArray[i])) {
					
					/* adding the timezoneOffset to the parsed date time. */
					YTimestamp aTimestamp = YTimestamp.newMutableTimestamp(YTimestamp.newMutableTimestamp(dateStringArray[i]).getTime() + timezoneOffset_ms);
					
					dateStringArray_return[i] = aTimestamp.getString(reqdTimestampFormat);				
				} else {
					dateStringArray_return[i] = ""; 
				}
			}
			
			return dateStringArray_return;
		}
		
}
