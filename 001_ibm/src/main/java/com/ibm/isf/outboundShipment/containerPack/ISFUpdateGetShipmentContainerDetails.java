/*
 * Post-processes a container details result: when the container has a tracking number, it asks a
 * user exit mashup whether the exit is implemented. If it is, the code calls the exit again with
 * the tracking number, container number and carrier data, and copies back the tracking URL from
 * the reply. It then fills in the weight unit and its description. All changes are written onto
 * the output element that is returned.
 */
package com.ibm.isf.outboundShipment.containerPack;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.core.utils.ISFDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class ISFUpdateGetShipmentContainerDetails extends ISFBaseMashup {
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Basic checks, bye if no elements exist
		if (SCUtil.isVoid(outEl)) {
			return outEl;
		}
		String trackingNo = outEl.getAttribute("TrackingNo");
		if(!SCUIUtils.isVoid(trackingNo)){
			// The same InvokeUE element serves both mashup calls; with flag Y the first call only
			// reports whether the user exit is implemented.
			Element invokeUEInput = SCXmlUtil.createDocument("InvokeUE").getDocumentElement();
			invokeUEInput.setAttribute("CheckIfUserExitIsImplemented", "Y");
			Element invokeUEToCheck = (Element)SCUIMashupHelper.invokeMashup("isf.shipment.pack.unpack_getTrackingNoFromUE", invokeUEInput, uiContext);	
			if("Y".equalsIgnoreCase(invokeUEToCheck.getAttribute("IsUserExitImplemented"))) {
				// Setting the flag to N makes the second call a real request; getChildElement with
				// true creates XMLData and TrackingNumbers when they are absent.
				invokeUEInput.setAttribute("CheckIfUserExitIsImplemented", "N");
				Element xmlDataInput = SCXmlUtil.getChildElement(invokeUEInput, "XMLData", true);
				Element trackingNosInput = SCXmlUtil.getChildElement(xmlDataInput, "TrackingNumbers", true);
				Element trackingNoElem = null;
				trackingNoElem = SCXmlUtil.createChild(trackingNosInput, "TrackingNumber");
				trackingNoElem.setAttribute("TrackingNo", trackingNo);
				// ContainerNo goes out as RequestNo so the matching reply entry can be found by
				// the XPath below.
				trackingNoElem.setAttribute("RequestNo", outEl.getAttribute("ContainerNo"));
				Element shipment = SCXmlUtil.getChildElement(outEl, "Shipment");
				if(!SCUtil.isVoid(shipment)) {
					trackingNoElem.setAttribute("SCAC", shipment.getAttribute("SCAC"));
					trackingNoElem.setAttribute("CarrierServiceCode", shipment.getAttribute("CarrierServiceCode"));
					trackingNoElem.setAttribute("ScacAndService", shipment.getAttribute("ScacAndService"));
				}
				Element invokeUEOutput = (Element)SCUIMashupHelper.invokeMashup("isf.shipment.pack.unpack_getTrackingNoFromUE", invokeUEInput, uiContext);
				// Takes the URL of the TrackingNumber whose RequestNo equals this container's
				// ContainerNo; for ContainerNo 00001 the path selects
				// TrackingNumber[@RequestNo='00001']/@URL.
				outEl.setAttribute("TrackingURL", SCXmlUtil.getXpathAttribute(invokeUEOutput, "//InvokeUE/XMLData/TrackingNumbers/TrackingNumber[@RequestNo='"+outEl.getAttribute("ContainerNo")+"']/@URL"));	
			}
		}
		
		String actualWeightUOM = outEl.getAttribute("ActualWeightUOM");		
		// The lookup result is read as an array: index 0 holds a unit, index 1 its description.
		String[] actualWeightUOMInfo = ISFDataProviderUtils.getActualWeightUOMDescription(uiContext, actualWeightUOM);
		
		// Only an empty unit is replaced, so a unit already on the output is kept, while
		// UomDescription is always written.
		if (SCUIUtils.isVoid(outEl.getAttribute("ActualWeightUOM"))) {
			outEl.setAttribute("ActualWeightUOM", actualWeightUOMInfo[0]);
		}
				
		outEl.setAttribute("UomDescription", actualWeightUOMInfo[1]);
		
		return outEl;
	}
}
