/*
 * Post-processes a barcode translation for putaway. It classifies the first Translation as a
 * shipment or package scan and asks SIM for putaway tasks on it in status NOT_STARTED, IN_PROGRESS
 * or PICKED. It sets HasPutawayTask to Y only when SIM returns at least one task. Scans with no
 * usable translation raise an error.
 */
package com.ibm.isf.putaway;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFTranslateBarCodeForPutaway extends ISFBaseMashup {
	private static YFCLogCategory logger =
			YFCLogCategory.instance(ISFTranslateBarCodeForPutaway.class.getName());
	
	@Override
	/**
	 * This method takes the output from the data translation call and
	 * massages the output to stamp translationSrc(SHIPMENT/PACKAGE)
	 * translatedVal (scanned barcode data)
	 * HasPutawayTask(Y when the shipment or package has open putaway tasks)
	 **/
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		
		// Attributes are stamped on the base-class result, while translations are read from the
		// raw outEl below.
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		if (SCUIUtils.isVoid(eOutput)) {
			return null;
		}

		// Starts from the Translations attribute, but it is overwritten with SHIPMENT or PACKAGE
		// whenever a translation is found.
		String barCodeTranslationSrc = SCXmlUtil.getAttribute(SCXmlUtil.getChildElement(eOutput, "Translations"), "BarCodeTranslationSource");
		/** For a shipment scan translationSrc=SHIPMENT, for a package scan translationSrc=PACKAGE;
		*     translatedVal is the scanned barcode data
		**/
		String barCodeTranslatedValue = "";
		String urlQueryParam = null;

		NodeList translationList = outEl.getElementsByTagName("Translation");
		if (!SCUIUtils.isVoid(translationList) && translationList.getLength() != 0) {
			barCodeTranslatedValue = eOutput.getAttribute("BarCodeData");
			// Only the first Translation is used. Shipment context takes precedence and queries by
			// its ShipmentNo, while a package queries with the scanned barcode data itself as
			// containerNo.
			Element eShipmentTranslationInfo = SCXmlUtil.getChildElement((Element)translationList.item(0), "ShipmentContextualInfo");
			if (!SCUIUtils.isVoid(eShipmentTranslationInfo)) {
				barCodeTranslationSrc = "SHIPMENT";
				urlQueryParam = "shipmentNo="+eShipmentTranslationInfo.getAttribute("ShipmentNo");
			} else {
				Element eContainerContextualInfo = SCXmlUtil.getChildElement((Element)translationList.item(0), "ContainerContextualInfo");
				if (!SCUIUtils.isVoid(eContainerContextualInfo)) {
					barCodeTranslationSrc = "PACKAGE";
					urlQueryParam = "containerNo="+barCodeTranslatedValue;
				} else {
					ISFMashupUtils.throwError("ApiError_noValidPutawayBarcodeTranslation","Document not found.");
				}
			}
		} else {
			ISFMashupUtils.throwError("ApiError_noValidPutawayBarcodeTranslation", "Document not found.");
		}
		
		if (logger.isVerboseEnabled()) {
			logger.verbose("urlQueryParam: " + urlQueryParam);
			logger.verbose("barCodeTranslationSrc: " + barCodeTranslationSrc);
		}
		// Defaults to N, which stays in place when SIM returns no tasks.
		SCXmlUtil.setAttribute(eOutput, "HasPutawayTask", "N");

		//Call putaway-tasks API with urlQueryParam
		if (SCUIUtils.isVoid(urlQueryParam) || SCUIUtils.isVoid(barCodeTranslationSrc)) {
			ISFMashupUtils.throwError("ApiError_InvalidTranslations", "Invalid translations.");
		} else {
			// For example, the query becomes shipmentNo=S1&status=NOT_STARTED,IN_PROGRESS,PICKED.
			urlQueryParam +="&status="+"NOT_STARTED,IN_PROGRESS,PICKED";
			Element putawayTasksList = ISFSIMUtils.getPutawayTasksFromSim(uiContext, urlQueryParam);
			// translationSrc and translatedVal are stamped only when open tasks exist, so their
			// absence also signals no putaway work.
			if (!SCUIUtils.isVoid(putawayTasksList) && putawayTasksList.getElementsByTagName("putawayTask").getLength() > 0) {
				logger.verbose("Stamping translationSrc="+barCodeTranslationSrc  + " translatedVal="+ barCodeTranslatedValue);
				SCXmlUtil.setAttribute(eOutput, "translationSrc", barCodeTranslationSrc);
				SCXmlUtil.setAttribute(eOutput, "translatedVal", barCodeTranslatedValue);
				SCXmlUtil.setAttribute(eOutput, "HasPutawayTask", "Y");
			}
		}

		if (logger.isVerboseEnabled()) {
			logger.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));
		}
		return eOutput;

	}
}
