/*
 * Validates a scanned staging location barcode and records the resulting location on a shipment
 * and in SIM. massageInput moves ShipmentKey, pickRequestId and stagingLocationId from the request
 * into the UI context and strips them from the input. massageOutput reads them back from that
 * context, so it relies on massageInput having run first. massageOutput requires exactly one
 * Translation and takes its location id. It checks that id against the existing staging locations,
 * saves it as the shipment's HoldLocation through a mashup, then deposits the pick request's
 * inventory there in SIM. The static separator field is shared by every instance, and it is
 * written and read under a class lock.
 */
package com.ibm.isf.backroompick;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.core.ISFConstants;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFRegisterStagingLocationBarCode extends ISFBaseMashup{

	/**
	 * Set from the localized ToteSeparator string on each request and read by
	 * validateStagingLocationForMaxLength; it is shared across all requests.
	 */
	static String holdLocationSeparator = "";
	
	@Override
	public Element massageInput(Element inEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element eInput = super.massageInput(inEl, mashupMetaData, uiContext);
		// Each value is kept in the UI context for massageOutput and removed so it is not passed
		// on in the service input.
		ISFMashupUtils.addAttributeToUIContext(uiContext, "ShipmentKey", this, eInput.getAttribute("ShipmentKey"));
		eInput.removeAttribute("ShipmentKey");
		
		ISFMashupUtils.addAttributeToUIContext(uiContext, "pickRequestId", this, eInput.getAttribute("pickRequestId"));
		eInput.removeAttribute("pickRequestId");
		
		ISFMashupUtils.addAttributeToUIContext(uiContext, "stagingLocationId", this, eInput.getAttribute("stagingLocationId"));
		eInput.removeAttribute("stagingLocationId");
		
		return eInput;
		
	}
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		// Counts Translation elements at any depth under the raw output.
		NodeList translationNodeList = outEl.getElementsByTagName("Translation");
		
		// Zero or several translations are reported through throwError with a distinct message
		// key, and nothing is saved.
		if (translationNodeList.getLength() == 0) {
			ISFMashupUtils.throwError("MSG_StagingTranslationNotFound", "Staging location not found.");
		}else if (translationNodeList.getLength() > 1) {
			ISFMashupUtils.throwError("MSG_MultipleHoldLocationsFound","Scanned barcode returned multiple data translations.");
		}else {
			
			Element eTranslation = (Element) translationNodeList.item(0);
			
			// get shipment key from uiContext
			String shipmentKey = (String)ISFMashupUtils.getAttributeFromUIContext(uiContext, "ShipmentKey", this, true);
			
			// Create input for shipment service to save value of staging location in shipment
			Element eShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
			eShipmentInput.setAttribute("ShipmentKey", shipmentKey);
			
			// The location id is read from the SIMLocationContextualInfo child of the single
			// translation.
			String translatedStagigLocation = SCXmlUtil.getAttribute(SCXmlUtil.getChildElement(eTranslation, "SIMLocationContextualInfo"), "locationId");
			
			// A translation without a location id is reported the same way as a missing
			// translation.
			if(SCUIUtils.isVoid(translatedStagigLocation)){
				ISFMashupUtils.throwError("MSG_StagingTranslationNotFound", "Staging location not found.");
			}
			
			// The staging value already on the shipment, which may hold several locations joined
			// by the separator.
			String existingStagingLocation = (String)ISFMashupUtils.getAttributeFromUIContext(uiContext, "stagingLocationId", this, true);
			
			boolean isValid;
			// The lock makes the separator set for this request the one that the length check
			// reads, since another request could overwrite the static field in between.
			synchronized (ISFRegisterStagingLocationBarCode.class) {
				holdLocationSeparator = SCUILocalizationHelper.getString(uiContext, "ToteSeparator");
				isValid = isStagingLocationValid(translatedStagigLocation,existingStagingLocation);
			}
			if(isValid){
				
				eShipmentInput.setAttribute("HoldLocation", translatedStagigLocation);
	
				// The shipment is saved before the SIM deposit; the saved shipment details are
				// added to the output.
				Element eShipmentDetails = (Element)SCUIMashupHelper.invokeMashup("isf.backroompick.pick-order.manageStagingLocationShipment", eShipmentInput, uiContext);
				
				SCXmlUtil.importElement(eOutput, eShipmentDetails);
				
				updateStagingLocationInSim(uiContext,translatedStagigLocation);
				
			}
		}
			
		return eOutput;
		
	}
	
	/*
	 *  This is a method to validate the staging location
	 *  
	 */
	
	private static boolean isStagingLocationValid(String translatedStagigLocation,String existingHoldLocation){
		
		// Checks run in order: comma, then duplicate, then length, and only the first failure is
		// reported.
		boolean isValid = true;
		
		if(translatedStagigLocation.indexOf(",") > -1){
			
			isValid = false;
			ISFMashupUtils.throwError("MSG_InvalidHoldLocationText", "Hold Location cannot contain invalid character comma(,).");
			
		}else if(isDuplicate(existingHoldLocation,translatedStagigLocation)){
			
			isValid = false;
			ISFMashupUtils.throwError("MSG_DuplicateHoldLocation", "Duplicate Hold Location.");
			
		}else if(!validateStagingLocationForMaxLength(translatedStagigLocation,existingHoldLocation)){
			
			isValid = false;
			ISFMashupUtils.throwError("MSG_HoldLocationExceedsMaxLength", "Staging location value exceeds allowed characters limit.");
			
		}
		
		return isValid;
	}
	
	
	/*
	 *  Validates if the staging location value being added exceeds max allowed limit of characters
	 */
	private static boolean validateStagingLocationForMaxLength(String translatedStagigLocation,String existingHoldLocation){
		
		String tempStagingLocation = new String(existingHoldLocation);
		
		if(!SCUIUtils.isVoid(tempStagingLocation)){
			
			// The combined length is what gets checked; for example, an existing value of 10
			// characters, a 1-character separator and a 5-character new location give 16, compared
			// against HOLD_LOCATION_VALUE_MAX_LIMIT.
			tempStagingLocation += holdLocationSeparator+translatedStagigLocation;
			
			if(tempStagingLocation.length() <= ISFConstants.HOLD_LOCATION_VALUE_MAX_LIMIT){
				
				return true;
			}else{
				return false;
			}
			
		}else{
			// With no existing value the new location passes, and its own length is not checked.
			return true;
		}
	}

	/*
	 *  This is a method to validate for the any duplicate staging location
	 */
	private static boolean isDuplicate(String source, String subItem){
		// The new location is quoted so its characters match literally and must stand as a whole
		// word; for example, B2 is found in A1 B2, but B is not.
		String pattern = "\\b"+Pattern.quote(subItem)+"\\b";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(source);
		return m.find();
	}
	
	/*
	 * this method uses SIM deposit end point
	 * 1. it deposits all inventory of the pick request kept in the cache at the staging location
	 */
	private void updateStagingLocationInSim(SCUIContext uiContext, String translatedStagigLocation) {
		
		// The pick request id comes from the UI context, where massageInput stored it.
		String pickRequestId = (String)ISFMashupUtils.getAttributeFromUIContext(uiContext, "pickRequestId", this, true);
		
		Element inputElem = SCXmlUtil.createDocument("Input").getDocumentElement();
		SCXmlUtil.setAttribute(inputElem, "targetLocationId", translatedStagigLocation);
		
		ISFSIMUtils.depositAllInSim(uiContext, pickRequestId,inputElem);
		
	}
	
}
