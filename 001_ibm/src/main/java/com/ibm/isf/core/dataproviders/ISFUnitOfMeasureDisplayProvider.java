/*
 * Sets unit-of-measure display attributes on a UI data element. The calling organization is
 * resolved once and shared by three independent blocks. The order-line block and the component
 * block each check the organization's UOM display rule. Unless that rule is H, they resolve a UOM
 * description that needs both an organization and an item group code, and they set
 * UOMDisplayFormat. A third block resolves the description of a distance UOM.
 */
package com.ibm.isf.core.dataproviders;

import com.ibm.isf.core.utils.ISFDataProviderUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.platform.handlers.ISCUIAdditionalDataProvider;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;

public class ISFUnitOfMeasureDisplayProvider implements ISCUIAdditionalDataProvider {
	
	/**
	 * The logger for this class. It is used only when the order-line UOM cannot be resolved for
	 * lack of inputs.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(ISFUnitOfMeasureDisplayProvider.class.getName());

	public void addAdditionalData(SCUIContext context, Element apiInput, Element apiOutput,
			Element interestingElement)
	{
		if(null != interestingElement)
		{
			// When no organization code is found, the session must hold a CurrentUser element,
			// whose EnterpriseCode is used. The code is resolved for every non-null element,
			// whether or not it has any UOM attribute.
			String callingOrgCode = ISFDataProviderUtils.getOrganizationCode(apiInput, apiOutput, interestingElement);
			if(SCUtil.isVoid(callingOrgCode))
			{
				YFCElement userElement=(YFCElement) context.getSession().getAttribute("CurrentUser");
				callingOrgCode=userElement.getAttribute("EnterpriseCode");
			}

			/* Resolve the order line UOM display */
			if (interestingElement.hasAttribute("UnitOfMeasure") && !interestingElement
					.hasAttribute("DisplayUnitOfMeasure")) {
				String sHideUOMRule = ISFDataProviderUtils.getUOMDisplayRuleValue(context, callingOrgCode);
				
				// A rule value of H means the quantity is shown with no unit. In that case
				// UOMDisplayFormat becomes qtyOnly and DisplayUnitOfMeasure stays unset, so a
				// later call checks the rule again.
				if(!SCUtil.equals("H", sHideUOMRule)){
					String uom = interestingElement.getAttribute("UnitOfMeasure");
					String itemGroupCode = interestingElement.getAttribute("ItemGroupCode");
					
					// Item group code is looked up in order: first on the element itself, then on
					// a parent OrderLine, then through the shipment structure for ContainerDetail
					// elements.
					if(SCUtil.isVoid(itemGroupCode)){
						if(interestingElement.getParentNode().getNodeName().equals("OrderLine")){
							itemGroupCode=((Element)interestingElement.getParentNode()).getAttribute("ItemGroupCode");
						}
					}
					//Resolve itemgroupcode for shipmentContainer
					if(SCUtil.isVoid(itemGroupCode)){
						if(interestingElement.getNodeName().equals("ContainerDetail")){
							Element shipmentLine=(Element)interestingElement.getParentNode();
							// When a ContainerDetail's parent is not a ShipmentLine, the
							// grandparent is used instead. For example, in ShipmentLine, then
							// ShipmentContainer, then ContainerDetail, the grandparent
							// ShipmentLine is used.
							if(!shipmentLine.getNodeName().equals("ShipmentLine")){
								//If the parent is shipmentcontainer
									shipmentLine=(Element) interestingElement.getParentNode().getParentNode();
							}
							if(!SCUtil.isVoid(shipmentLine)){
								// Reads ItemGroupCode from the OrderLine child of the chosen
								// shipment line.
								itemGroupCode=SCXmlUtil.getChildElement(shipmentLine, "OrderLine",true).getAttribute("ItemGroupCode");
							}
						}
					}
					// An empty UOM gives an empty display value and does not change
					// UOMDisplayFormat.
					if(SCUtil.isVoid(uom)){
						interestingElement.setAttribute("DisplayUnitOfMeasure", "");
					}else if(!SCUtil.isVoid(callingOrgCode)  && !SCUtil.isVoid(itemGroupCode)){
						String desc = ISFDataProviderUtils.getUnitOfMeasureDescription(context, uom, callingOrgCode, itemGroupCode);
						interestingElement.setAttribute("DisplayUnitOfMeasure", desc);
						interestingElement.setAttribute("UOMDisplayFormat", "formattedQty");
					}else{
						cat.error("Could not resolve UOM Display Name because either UnitOfMeasure, ItemGroupCode, or OrgCode was not available");
					}
				}else{
					interestingElement.setAttribute("UOMDisplayFormat", "qtyOnly");
				}

			}

            /* Resolve the component UOM display */
            if (interestingElement.hasAttribute("ComponentUnitOfMeasure") && !interestingElement
                .hasAttribute("DisplayComponentUnitOfMeasure")) {
                String sHideUOMRule = ISFDataProviderUtils.getUOMDisplayRuleValue(context, callingOrgCode);

                if(!SCUtil.equals("H", sHideUOMRule)){
                    // Unlike the order-line block, this block sets formattedQty before it checks
                    // its inputs. The format is therefore set even when no component description
                    // is resolved. When both blocks run, this block runs second, so its format
                    // value wins.
                    interestingElement.setAttribute("UOMDisplayFormat", "formattedQty");
                    String uom = interestingElement.getAttribute("ComponentUnitOfMeasure");
                    String itemGroupCode = interestingElement.getAttribute("ComponentItemGroupCode");

                    // The component lookup needs a UOM, an organization and
                    // ComponentItemGroupCode. No parent element is consulted and nothing is logged
                    // when one of them is missing.
                    if(!SCUtil.isVoid(uom) && !SCUtil.isVoid(callingOrgCode)  && !SCUtil.isVoid(itemGroupCode)){
                        String desc = ISFDataProviderUtils.getUnitOfMeasureDescription(context, uom, callingOrgCode, itemGroupCode);
                        interestingElement.setAttribute("DisplayComponentUnitOfMeasure", desc);
                    }

                }else{
                    interestingElement.setAttribute("UOMDisplayFormat", "qtyOnly");
                }

            }

			/* Display of Distance UOM */
			if(interestingElement.hasAttribute("DistanceUOM") && !interestingElement
					.hasAttribute("DistanceUOMDesc")){
				// Distance UOM uses a different lookup under the DIMENSION type. It needs no
				// organization or item group, and it ignores the display rule.
				String uom = interestingElement.getAttribute("DistanceUOM");
				if(!SCUtil.isVoid(uom)){
					interestingElement.setAttribute("DistanceUOMDesc", ISFDataProviderUtils.getUomDescription(context, uom,"DIMENSION"));
				}
			}
		}		
	}
}
