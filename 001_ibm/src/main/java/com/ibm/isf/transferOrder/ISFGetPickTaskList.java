/*
 * Fetches pick tasks from SIM through the REST base mashup and attaches item details to each
 * requested product in the result.
 */
package com.ibm.isf.transferOrder;

import com.ibm.isf.common.mashups.ISFRestBaseMashup;
import com.ibm.isf.mashups.utils.ISFItemUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetPickTaskList extends ISFRestBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory.instance(ISFGetPickTaskList.class.getName());

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		inputEl = super.massageInput(inputEl, mashupMetaData, uiContext);
		// Adds the SIM endpoint settings after the base class has prepared the REST input.
		ISFSIMUtils.setEndPointConfig(inputEl);

		if (logger.isVerboseEnabled()) {
			logger.verbose("=======Inside ISFGetPickRequest massageInput==" + SCXmlUtil.getString(inputEl));
		}
		return inputEl;
	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		outEl = super.massageOutput(outEl, mashupMetaData, uiContext);

		if (logger.isVerboseEnabled()) {
			logger.verbose("=======original output========" + SCXmlUtil.getString(outEl));
		}

		// Enrichment runs on the element returned by the base output handling.
		stampItemAttributes(outEl, uiContext);

		if (logger.isVerboseEnabled()) {
			logger.verbose("outEl is:-" + SCXmlUtil.getString(outEl));
		}

		return outEl;
	}

	/**
	 * Makes one item lookup per requestedProducts element, keyed by its productId and
	 * unitOfMeasure, so n products mean n lookups. Each result is imported as a child of its
	 * product element.
	 */
	private void stampItemAttributes(Element outEl, SCUIContext uiContext) {
		NodeList pickTasksNL = outEl.getElementsByTagName("requestedProducts");
		for (int i = 0; i < pickTasksNL.getLength(); i++) {
			Element currentTask = (Element) pickTasksNL.item(i);
			Element itemDetails = ISFItemUtils.getItemDetails(currentTask.getAttribute("productId"),
					currentTask.getAttribute("unitOfMeasure"), uiContext);
			SCXmlUtil.importElement(currentTask, itemDetails);
		}

	}

}
