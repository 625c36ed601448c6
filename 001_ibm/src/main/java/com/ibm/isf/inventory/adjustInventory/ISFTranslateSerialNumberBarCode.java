package com.ibm.isf.inventory.adjustInventory;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *
 * This mashup class is used for scanning serial numbers and validating the input barcode
 *
 */
public class ISFTranslateSerialNumberBarCode extends ISFBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory
			.instance(ISFTranslateSerialNumberBarCode.class.getName());

	/**
	 *
	 * This method is used to process the translate barcode output. When no translation
	 * is returned, a call is made to get the input serial information
	 */
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		if(logger.isVerboseEnabled()){
			logger.verbose("=====Inside ISFTranslateSerialNumberBarCode massageOutput");
		}
		Element serialDetail = null;
		Element translations = SCXmlUtil.getChildElement(outEl, "Translations");
		// TotalNumberOfRecords picks the path: 0 falls back to a direct serial lookup, more than 1
		// is an error, and exactly 1 leaves the translated output as it is.
		int numTransLation = SCXmlUtil.getIntAttribute(translations,"TotalNumberOfRecords");
		if(numTransLation == 0){
			serialDetail = getSerialWithGET(outEl,uiContext);
			SCXmlUtil.importElement(outEl, serialDetail);

		}else if(numTransLation > 1){
			// throw an error if multiple records found
			ISFMashupUtils.throwError("YCD00064", "Scanned barcode returned multiple data translations.");	
		}

		if(logger.isVerboseEnabled()){
			logger.verbose("outEl ========"+SCXmlUtil.getString(outEl));
		}
		return outEl;
	}

	/**
	 * This method will be called when no translation is found for the barcode data
	 * This method invokes the get RESTcall to get the serial details
	 *
	 * @param outEl
	 * @param uiContext
	 * @return the single matching serial element
	 */
	private Element getSerialWithGET(Element outEl, SCUIContext uiContext) {
		logger.debug("Translation not found. Getting serials with GET call");
		// The raw BarCodeData is appended as the last path segment, e.g.
		// inventory/serials/<barcode>.
		String relativeUrl = "inventory"
				+ "/" + "serials"
				+ "/"
				+ outEl.getAttribute("BarCodeData");
		logger.debug("=====relativeUrl="+relativeUrl);

		Element serialArray = ISFSIMUtils.getEntityFromSim(uiContext,
				relativeUrl, "isf.common.getSerial");

		if(logger.isVerboseEnabled()){
			logger.verbose("=====output="+SCXmlUtil.getString(serialArray));
		}
		//serialArray will be null if error occurs
		if(SCUtil.isVoid(serialArray)){
			ISFMashupUtils.throwError("YCD00063", "Invalid barcode data scanned.");	
		}
		NodeList serialNL = serialArray.getElementsByTagName("serials");

		int numSerials = serialNL.getLength();
		// Zero serials map to YCD00063, and several map to YCD00064, the same code used for
		// multiple translations in massageOutput.
		if(numSerials == 0){
			ISFMashupUtils.throwError("YCD00063", "Invalid barcode scanned.");	
		}else if(numSerials > 1){
			ISFMashupUtils.throwError("YCD00064", "Scanned barcode returned multiple data translations.");	
		}else{
			return (Element)serialNL.item(0);
		}
		return null;
	}

}
