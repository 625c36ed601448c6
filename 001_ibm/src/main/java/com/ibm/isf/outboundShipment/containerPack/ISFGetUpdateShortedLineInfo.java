/*
 * Returns a shipment line re-read after the wrapped call, keeping only the container detail for
 * the current container. massageInput stores the container key in the UI context and removes it
 * from the request; it also stores the first ShipmentLine's key. massageOutput fetches that line
 * again, stamps packing instructions, replaces its ContainerDetails with the one matching
 * ContainerDetail, and appends the line to the output.
 */
package com.ibm.isf.outboundShipment.containerPack;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.receiving.shipment.utils.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetUpdateShortedLineInfo extends ISFBaseMashup {

	private static YFCLogCategory logger = YFCLogCategory
			.instance(ISFGetUpdateShortedLineInfo.class.getName());
	@Override
	public Element massageInput(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		String shipmentContainerKey = inputEl.getAttribute("ShipmentContainerKey");
		if (!SCUIUtils.isVoid(shipmentContainerKey)){
			ISFMashupUtils.addAttributeToUIContext(uiContext,"shipmentContainerKey", this, shipmentContainerKey);
			inputEl.removeAttribute("ShipmentContainerKey");
		}
		Element shipmentLinesElem = SCXmlUtil.getChildElement(inputEl, "ShipmentLines");
		if(!SCUIUtils.isVoid(shipmentLinesElem)){
			// Only the first ShipmentLine under ShipmentLines is considered, and its key drives
			// the lookup in massageOutput.
			Element shipmentLineElem = SCXmlUtil.getChildElement(shipmentLinesElem, "ShipmentLine");
			ISFMashupUtils.addAttributeToUIContext(uiContext,"ShipmentLineKey", this,shipmentLineElem.getAttribute("ShipmentLineKey"));
		}
		return inputEl;
	}
	
	@Override
	public Element massageOutput(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		String shipmentContainerKey = (String) ISFMashupUtils.getAttributeFromUIContext(
				uiContext, "shipmentContainerKey", this);
		String shLineKey = (String) ISFMashupUtils.getAttributeFromUIContext(
				uiContext, "ShipmentLineKey", this);
		// Without a line key there is nothing to re-read, so the output passes through unchanged.
		if (SCUtil.isVoid(shLineKey))
		{
			return outEl;
		}
		
		Element getShipmentLineListInput = SCXmlUtil.createDocument("ShipmentLine").getDocumentElement();
		getShipmentLineListInput.setAttribute("ShipmentLineKey", shLineKey);
		Element getShipmentLineListOutput = (Element) SCUIMashupHelper.invokeMashup("isf.shipment.pack.pack_getShipmentLineList", getShipmentLineListInput, uiContext);
		
		// Only the first ShipmentLine of the list result is used, since the lookup is by a single
		// line key.
		Element shipmentLine = SCXmlUtil.getChildElement(getShipmentLineListOutput, "ShipmentLine");
		ShipmentUtils.stampPackingInstructions(getShipmentLineListOutput, shipmentLine);
		Element contDetail = null;
		if (!SCUIUtils.isVoid(shipmentContainerKey)){
			// Find the container detail by comparing the key instead of building an XPath from it
			Element contDetailsElem = SCXmlUtil.getChildElement(shipmentLine, "ContainerDetails");
			if (!SCUIUtils.isVoid(contDetailsElem)) {
				NodeList contDetailList = contDetailsElem.getElementsByTagName("ContainerDetail");
				for (int i = 0; i < contDetailList.getLength(); i++) {
					Element contDetailElem = (Element) contDetailList.item(i);
					// getElementsByTagName also returns nested ContainerDetail elements, so the
					// parent check limits matches to direct children. The first one with the
					// stored container key wins.
					if (contDetailElem.getParentNode() == contDetailsElem
							&& shipmentContainerKey.equals(contDetailElem.getAttribute("ShipmentContainerKey"))) {
						contDetail = contDetailElem;
						break;
					}
				}
			}
		}
		// The whole ContainerDetails block is dropped, and the matched detail is imported straight
		// under the line, so the result carries at most one ContainerDetail and no
		// ContainerDetails wrapper. With no container key or no match, the line has no container
		// details at all.
		Element containerDetails = SCXmlUtil.getChildElement(shipmentLine, "ContainerDetails");
		if(!SCUIUtils.isVoid(containerDetails)){
			shipmentLine.removeChild(containerDetails);
		}
		if (!SCUtil.isVoid(contDetail))
			SCXmlUtil.importElement(shipmentLine, contDetail);
		
		if(logger.isVerboseEnabled())
		{
			logger.verbose("shipmentLine:-"+SCXmlUtil.getString(shipmentLine));
		}
		
	
		
		SCXmlUtil.importElement(outEl, shipmentLine);
		return outEl;
	}

}
