/*
 * Enriches the container-detail output of the base mashup for display, editing the returned
 * element in place and then returning it. Each ContainerDetail gets an item image URL and a
 * fulfilment Type, and its shipment line gets variation attributes stamped through ShipmentUtils.
 * The root gets a comma-separated list of the distinct departments seen across all lines, plus the
 * ShipmentNo looked up by the root's ShipmentKey.
 */
package com.ibm.isf.receiving.shipment.container.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.receiving.shipment.utils.ISFReceivingUtils;
import com.ibm.isf.receiving.shipment.utils.ShipmentUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetContainerDetails extends ISFBaseMashup {
	private static YFCLogCategory cat = YFCLogCategory
			.instance(ISFGetContainerDetails.class.getName());

	@Override
	public Element massageOutput(final Element outEl,
			final SCUIMashupMetaData mashupMetaData,
			final SCUIContext uiContext) {

		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		if (cat.isVerboseEnabled()) {
			cat.verbose("eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));
		}

		NodeList contDtlNL =  eOutput.getElementsByTagName("ContainerDetail");
		Set<String> departmentSet = new HashSet<String>();

		for( int j = 0; j < contDtlNL.getLength(); j++ ) {
			Element contDtl = (Element)contDtlNL.item(j);
			Element shpLine = SCXmlUtil.getChildElement(contDtl, "ShipmentLine");

			Element orderLine = SCXmlUtil.getChildElement(shpLine, "OrderLine");
			Element chainedOL = SCXmlUtil.getChildElement(orderLine, "ChainedFromOrderLine");

			Element itemDetails = SCXmlUtil.getChildElement(orderLine, "ItemDetails");
			// The image URL is stamped only when the order line carries ItemDetails; otherwise the
			// detail gets no ImageURL attribute.
			if (!SCUIUtils.isVoid(itemDetails)) {
				Element ePrimaryInfo = SCXmlUtil.getChildElement(itemDetails,
						"PrimaryInformation");
				contDtl.setAttribute("ImageURL", ISFMashupUtils.getItemImageUrl(ePrimaryInfo));
			}
			// get the Type<Element>
			String type = "";
			// A line chained from another order line takes that line's DeliveryMethod as its Type;
			// a line without a chained order line is treated as inventory and gets INV.
			if (!SCUtil.isVoid(chainedOL)) {
				type = chainedOL.getAttribute("DeliveryMethod");
			} else {
				type = "INV";
			}
			contDtl.setAttribute("Type", type);

			// Stamp the VariationAttributes.
			if (ShipmentUtils.shipmentLineContainsModelItem(shpLine)) {

				// Only shipment lines holding a model item fetch the full item list; the variation
				// attributes derived from it are imported under OrderLine/ItemDetails of the same
				// line.
				Element completeItemListElement = ShipmentUtils.getCompleteItemList(shpLine,
						uiContext);
				if (!SCUIUtils.isVoid(completeItemListElement)) {
					Element itemAttrList = ShipmentUtils
							.updateShipmentLineVariationAttributes(completeItemListElement);
					
					if(!SCUIUtils.isVoid(itemAttrList)){
						SCXmlUtil.importElement(
								SCXmlUtil.getChildElement(
								SCXmlUtil.getChildElement(shpLine, "OrderLine"), "ItemDetails"), itemAttrList);
					}
				}
			}

			// Runs for every line, model item or not, after the attribute import above.
			ShipmentUtils.stampVariationOnLine(shpLine, uiContext);

			/* get all Departments at this shipment line level */

			if (shpLine != null && !SCUtil.isVoid(shpLine.getAttribute("DepartmentDisplayDesc"))) {
				// The display description wins over the code, and a line with neither adds
				// nothing. Because a Set is used, two lines in the same department contribute one
				// entry.
				departmentSet.add(shpLine.getAttribute("DepartmentDisplayDesc"));
			}else if (shpLine != null && !SCUtil.isVoid(shpLine.getAttribute("DepartmentCode"))) {
				departmentSet.add(shpLine.getAttribute("DepartmentCode"));
			}
		}		

		// HashSet iteration order is not fixed, so the order of departments in this string can
		// vary; with no departments the attribute is an empty string.
		eOutput.setAttribute("AllDepartments",String.join(",", departmentSet));

		String shipmentKey = eOutput.getAttribute("ShipmentKey");
		if(shipmentKey != null){

			// Extra lookup that copies ShipmentNo onto the root; when it returns a void element
			// the root gets no ShipmentNo.
			Element shipmentDetailsOutPut = ISFReceivingUtils.getShipmentDetailsByShipmentKey(shipmentKey,uiContext);

			if(!SCUtil.isVoid(shipmentDetailsOutPut)){
				String shipmentNo = shipmentDetailsOutPut.getAttribute("ShipmentNo") ;
				SCXmlUtil.setAttribute(eOutput, "ShipmentNo", shipmentNo);
			}
		}
		if (cat.isVerboseEnabled()) {
			cat.verbose("eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));
		}
		return eOutput;
	}

}
