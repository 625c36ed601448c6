/*
 * Translates a scanned barcode into either a set of shipments or an order, and adds the matching
 * outbound shipments to the translation output. massageInput moves the ActionInvoked attribute
 * from the request into the UI context, keyed to this mashup, so it is not sent to the backend
 * call. massageOutput uses only the first Translation to decide between shipment and order. For a
 * shipment it builds a Shipments list from every Translation's ShipmentContextualInfo. For an
 * order it fetches the outbound shipments for the order number through ISFShipmentUtils. The
 * Shipments element is then imported into the output, together with the translated entity and
 * value.
 */
package com.ibm.isf.outboundShipment.common;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFTranslateShipmentOrOrderBarcodeForOutboundShipment extends
		ISFBaseMashup {

	private static YFCLogCategory cat = YFCLogCategory
			.instance(ISFTranslateShipmentOrOrderBarcodeForOutboundShipment.class.getName());


	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		// The base class massages the input first, and ActionInvoked is read from that result
		// rather than from the raw element.
		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);
		String actionInvoked = SCXmlUtil.getAttribute(eInput,
				"ActionInvoked");

		// When ActionInvoked is blank, nothing is stored in the context and the input passes
		// through unchanged.
		if (!SCUIUtils.isVoid(actionInvoked)) {
			ISFMashupUtils.addAttributeToUIContext(uiContext,
					"ActionInvoked", this, actionInvoked);
			eInput.removeAttribute("ActionInvoked");
		}
		
		return eInput;

	}

	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		if (SCUtil.isVoid(eOutput)) {
			return null;
		}
		
		Element outboundShipments = null;
		// This empty list, with TotalNumberOfRecords 0, is the default, so the output still
		// carries a Shipments element when nothing was translated.
		Element eShipments = SCXmlUtil.createDocument("Shipments").getDocumentElement();
		SCXmlUtil.setAttribute(eShipments, "TotalNumberOfRecords", 0);
		
		// This value from the Translations element stands unless the first Translation has
		// shipment or order context, in which case it becomes SHIPMENT or ORDER below.
		String barCodeTranslationSrc = SCXmlUtil.getAttribute(SCXmlUtil.getChildElement(eOutput, "Translations"), "BarCodeTranslationSource");
		
		String barCodeTranslatedValue = "";
		NodeList translationList = outEl.getElementsByTagName("Translation");

		//if there is no contextual info for Shipment or Order. do not make any assumption, set values as blank
		if (!SCUIUtils.isVoid(translationList) && translationList.getLength() != 0) {
			// The first Translation decides the branch, and the translated value is that first
			// shipment's ShipmentNo.
			Element firstShipmentTranslationInfo = SCXmlUtil.getChildElement((Element)translationList.item(0), "ShipmentContextualInfo");
			if (!SCUIUtils.isVoid(firstShipmentTranslationInfo)) {
				
				barCodeTranslationSrc = "SHIPMENT";
				
				barCodeTranslatedValue = SCXmlUtil.getAttribute(firstShipmentTranslationInfo, "ShipmentNo");
				int shipmentCount = 0;
				// Translations without ShipmentContextualInfo are skipped. For example, three
				// translations where two carry shipment info give two Shipment children and
				// TotalNumberOfRecords 2.
				for (int i = 0; i < translationList.getLength(); i++) {

					Element oShipmentTranslationInfo = SCXmlUtil.getChildElement((Element)translationList.item(i), "ShipmentContextualInfo");
					if (!SCUIUtils.isVoid(oShipmentTranslationInfo)) {
						Element oShipment = SCXmlUtil.createChild(eShipments, "Shipment");
						SCXmlUtil.setAttribute(oShipment, "ShipmentKey", SCXmlUtil.getAttribute(oShipmentTranslationInfo, "ShipmentKey"));
						SCXmlUtil.setAttribute(oShipment, "ShipmentNo", SCXmlUtil.getAttribute(oShipmentTranslationInfo, "ShipmentNo"));
						shipmentCount++;
					}
				}
				SCXmlUtil.setAttribute(eShipments, "TotalNumberOfRecords", shipmentCount);
			} else {
				// Order context is checked only when the first Translation has no shipment
				// context.
				Element eOrderContextualInfo = SCXmlUtil.getChildElement((Element)translationList.item(0), "OrderContextualInfo");
				if (!SCUIUtils.isVoid(eOrderContextualInfo)) {
					
					barCodeTranslationSrc = "ORDER";
					
					barCodeTranslatedValue = eOrderContextualInfo.getAttribute("OrderNo");
					// The default empty list is replaced entirely by the shipments the utility
					// returns for the order number.
					eShipments = ISFShipmentUtils.getOutboundShipmentsForOrderNumber(uiContext, barCodeTranslatedValue);
				}
			}
		}
		
		if (!SCUIUtils.isVoid(eShipments)) {
			outboundShipments = eShipments;
		} 
			
		//import the shipments info into Mash up output
		SCXmlUtil.importElement(eOutput, outboundShipments);
		
		
		// When no contextual info was found, the entity stays as read from Translations and the
		// value stays blank.
		eOutput.setAttribute("BarCodeTranslatedEntity", barCodeTranslationSrc);
		eOutput.setAttribute("BarCodeTranslatedValue", barCodeTranslatedValue);
		
		
		// The output is serialized only when verbose logging is on, which avoids building the
		// string otherwise.
		if (cat.isVerboseEnabled()) {
			cat.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));
		}
		return eOutput;
	}
}
