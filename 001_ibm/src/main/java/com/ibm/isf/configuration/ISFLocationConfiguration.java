/*
 * Adds location details when a scanned barcode has no translations. After the parent output hook,
 * a TotalNumberOfRecords of zero under BarCode/Translations starts a location lookup by the
 * BarCodeData value.
 */
package com.ibm.isf.configuration;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class ISFLocationConfiguration extends ISFBaseMashup{

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		String barCodeData = SCXmlUtil.getAttribute(outEl, "BarCodeData");
		Element totalRecords = SCXmlUtil.getXpathElement(outEl, "//BarCode/Translations");
		// TotalNumberOfRecords must be a numeric string, or parseInt throws; any nonzero count
		// returns the output unchanged.
		if(Integer.parseInt(SCXmlUtil.getAttribute(totalRecords, "TotalNumberOfRecords"))== 0){
			String mashupName = "isf.configuration.getLocationDetails";
			// For BarCodeData L7 the relative path is locations/L7.
			String idrelativeUrl = "locations/" +barCodeData;
			Element locationDetails = ISFSIMUtils.getEntityFromSim(uiContext, idrelativeUrl, mashupName);
			SCXmlUtil.importElement(eOutput, locationDetails);
		}
		return eOutput;
	}
	
}
