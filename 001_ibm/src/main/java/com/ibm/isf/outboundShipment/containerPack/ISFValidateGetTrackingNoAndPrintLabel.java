/*
 * Marks a container's pack process as complete and rolls that mark back afterwards when needed.
 * massageInput sets IsPackProcessComplete to "Y" on the container through an update mashup and
 * stores the shipment and container keys in the UI context. massageOutput reads those stored keys
 * to build the same request with "N". It therefore depends on massageInput having run with a
 * non-void input in the same context.
 */
package com.ibm.isf.outboundShipment.containerPack;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

/**
 * Will update the Container for "IsPackProcessComplete" attribute.
 * If the output has no "out" attribute, stamp "IsPackProcessComplete" back to "N"
 *
 */
public class ISFValidateGetTrackingNoAndPrintLabel extends ISFBaseMashup{
	
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element changeShipmentInput;
		Element containerElem;
		Element containersElem;
		// On a void input nothing is updated or stored, so massageOutput would later read keys
		// that were never stored.
		if(!SCUIUtils.isVoid(inputEl)){
			// Update Container
			String shipmentKey = SCXmlUtil.getAttribute(inputEl, "ShipmentKey");
			String shipmentContainerKey = SCXmlUtil.getAttribute(inputEl, "ShipmentContainerKey");
			 changeShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
			 containersElem = SCXmlUtil.createChild(changeShipmentInput, "Containers");
			 // The update request nests one Container under Shipment/Containers, identified by
			 // ShipmentContainerKey.
			 containerElem = SCXmlUtil.createChild(containersElem, "Container");
			
			containerElem.setAttribute("ShipmentContainerKey", shipmentContainerKey);
			containerElem.setAttribute("IsPackProcessComplete", "Y");
			
			changeShipmentInput.setAttribute("ShipmentKey", shipmentKey);
			SCUIMashupHelper.invokeMashup("isf.shipment.pack.updateContainerIsPackProcessComplete", changeShipmentInput, uiContext);
			
			// These keys are kept so that massageOutput, which only receives the output, can
			// target the same shipment and container.
			ISFMashupUtils.addAttributeToUIContext(uiContext,"shipmentKey",this,shipmentKey);
			ISFMashupUtils.addAttributeToUIContext(uiContext,"shipmentContainerKey",this,shipmentContainerKey);
			
		}
		
		return inputEl;
		}

    @Override
    public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element changeShipmentInput;
		Element containerElem;
		Element containersElem;
		// Only when the output has no "out" attribute is the flag reset to "N", undoing the "Y"
		// written in massageInput; otherwise the container stays marked complete.
		if(!SCXmlUtil.hasAttribute(outEl, "out")){
		String shipmentKey = (String)ISFMashupUtils.getAttributeFromUIContext(uiContext,"shipmentKey", this);
		String shipmentContainerKey = (String)ISFMashupUtils.getAttributeFromUIContext(uiContext,"shipmentContainerKey", this);
		 changeShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		 containersElem = SCXmlUtil.createChild(changeShipmentInput, "Containers");
		 containerElem = SCXmlUtil.createChild(containersElem, "Container");
		
		containerElem.setAttribute("ShipmentContainerKey", shipmentContainerKey);
		containerElem.setAttribute("IsPackProcessComplete", "N");
		
		changeShipmentInput.setAttribute("ShipmentKey", shipmentKey);
		SCUIMashupHelper.invokeMashup("isf.shipment.pack.updateContainerIsPackProcessComplete", changeShipmentInput, uiContext);
		}
		return outEl;
	}
    
}
