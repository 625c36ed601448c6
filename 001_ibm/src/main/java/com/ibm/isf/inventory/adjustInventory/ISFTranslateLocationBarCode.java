/*
 * Turns a scanned location barcode into a location id and returns the item's inventory there.
 * massageInput moves itemId and unitOfMeasure from the request into the UI context, keyed to this
 * mashup. massageOutput reads them back and requires exactly one Translation with a non-empty
 * locationId. It then runs a GET inventory mashup against the current store and appends the
 * result, with a summed totalQuantity, to the output. massageInput must run first on the same
 * context so the saved values exist.
 */
package com.ibm.isf.inventory.adjustInventory;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFTranslateLocationBarCode extends ISFBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory
			.instance(ISFTranslateLocationBarCode.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {

		Element eInput = super.massageInput(inputEl, mashupMetaData, uiContext);

		ISFMashupUtils.addAttributeToUIContext(uiContext, "itemId", this, eInput.getAttribute("itemId"));
		// The attribute is stripped from the translate call's input after being saved;
		// massageOutput recovers it from the context.
		eInput.removeAttribute("itemId");

		ISFMashupUtils.addAttributeToUIContext(uiContext, "unitOfMeasure", this, eInput.getAttribute("unitOfMeasure"));
		eInput.removeAttribute("unitOfMeasure");

		return eInput;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		String translatedLocation = "";

		// These are the values stored by massageInput under this mashup.
		String itemId = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "itemId", this, true);
		String unitOfMeasure = (String) ISFMashupUtils.getAttributeFromUIContext(uiContext, "unitOfMeasure", this, true);

		Element eOutput = super.massageOutput(outEl, mashupMetaData,
				uiContext);

		// Translation elements are searched at any depth in the raw response, not in eOutput.
		NodeList translationNodeList = outEl.
				getElementsByTagName("Translation");

		// Exactly one translation is accepted; zero and several raise different messages.
		if (translationNodeList.getLength() == 0) {
			ISFMashupUtils.throwError(
					"MSG_LocationTranslationNotFound",
					"Scanned location not found.");
		}
		else if (translationNodeList.getLength() > 1) {
			ISFMashupUtils.throwError(
					"MSG_MultipleLocationsFound",
					"Scanned barcode returned multiple data translations.");
		}
		else {

			Element eTranslation = (Element) translationNodeList.item(0);
			translatedLocation = SCXmlUtil.getAttribute(SCXmlUtil.getChildElement(
					eTranslation, "SIMLocationContextualInfo"),
					"locationId");

			// A single translation without a SIMLocationContextualInfo locationId is treated as
			// not found.
			if(SCUIUtils.isVoid(translatedLocation)) {
				ISFMashupUtils.throwError(
						"MSG_TranslationNotFound",
						"Scanned location not found.");
			}

		}

		// fetch the inventory details of the item at the translated location

		String mashupName = "isf.adjustInventory.getInventoryDetailsByProductId";
		// For itemId A1, location L5 and unit EACH this gives
		// "productId=A1&locationId=L5&unitOfMeasure=EACH".
		String urlQueryParam = "productId=" + itemId + "&locationId="+translatedLocation +"&unitOfMeasure=" + unitOfMeasure;	
		String relativeUrl =  "inventory"+"?"+urlQueryParam;
		Element entityReqInElem=SCXmlUtil.createDocument("RESTData").getDocumentElement();
		SCXmlUtil.setAttribute(entityReqInElem,  "HTTPMethod", "GET");
		// The endpoint comes from the yfs.sim.endpointurl property; RestURL carries only the
		// store-relative path.
		SCXmlUtil.setAttribute(entityReqInElem,  "RestEndPointConfigProperty", "yfs.sim.endpointurl");

		// The path is scoped to the current ship node, e.g. "stores/S1/inventory?productId=...".
		String restUrl = "stores/" + ISFMashupUtils.getCurrentShipNode(uiContext)+"/"+ relativeUrl;
		if(logger.isInfoEnabled()) {
			logger.info("Inside getEntityFromSim");
			logger.info("restUrl is : " + restUrl);
		}
		SCXmlUtil.setAttribute(entityReqInElem,  "RestURL", restUrl);


		Element inventorydetails = (Element) SCUIMashupHelper.invokeMashup(mashupName,
				entityReqInElem, uiContext);
		// Quantities of all productInventory records are summed; for example, 3 and 4.5 give a
		// totalQuantity of 7.5.
		double totalQuantity = 0;
		NodeList invList = inventorydetails.getElementsByTagName("productInventory");
		for(int i = 0; i < invList.getLength(); i++){
			totalQuantity+= SCXmlUtil.getDoubleAttribute((Element)invList.item(i), "quantity");
		}

		SCXmlUtil.setAttribute(inventorydetails, "totalQuantity", totalQuantity);

		// The inventory result is nested inside the base output, which stays the root.
		SCXmlUtil.importElement(eOutput, inventorydetails);
		return eOutput;
	}
}
