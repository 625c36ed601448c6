package com.ibm.isf.shipment;

import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCDate;
import com.yantra.yfc.util.YFCDateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is a utility class to be used for shipment related transactions and layouts.
 *
 */
public class ShipmentUtils 
{
    private static YFCLogCategory logger = YFCLogCategory.instance(ShipmentUtils.class.getName());
    
    /**
     * Statuses are compared with contains in this class, so these values also match longer
     * statuses that include them.
     */
    private static final String SHIPMENT_PACKED_STATUS = "1300";
    private static final String SHIPMENT_BEING_PACKED_STATUS = "1100.70.06.70";
    
    /**
     * API to append attributes of Variation item, if for some shipment
     * line the item is a model item.
     * 
     * @param outEl
     * 		the input xml element
     * @param uiContext
     */
	public static void handleShipmentLineForVariationItem(Element outEl, SCUIContext uiContext) 
	{
        ArrayList<Element> shipmentLineList = SCXmlUtil.getChildren(outEl, "ShipmentLine");
        if (!SCUIUtils.isVoid(shipmentLineList) && shipmentLineList.size() > 0) {
            Iterator<Element> shipmentItr = shipmentLineList.iterator();
            while (shipmentItr.hasNext()) {
                Element shipmentLine = shipmentItr.next();
                // Only lines whose item has a Model classification are enriched. The AttributeList
                // goes under OrderLine/ItemDetails, which the model check has already found.
                if(shipmentLineContainsModelItem(shipmentLine))
                {
                	Element completeItemListElement = getCompleteItemList(shipmentLine, uiContext);
                	if(!SCUIUtils.isVoid(completeItemListElement))
                	{
	                	Element itemAttrList = updateShipmentLineVariationAttributes(completeItemListElement);
	                	if(!SCUIUtils.isVoid(itemAttrList))
	                	{
	                		SCXmlUtil.importElement(SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(shipmentLine,
	                				"OrderLine"), "ItemDetails"),itemAttrList);
	                	}
                	}
                }
            }
        }
    }
	
    /**
     * Check whether the shipment line contains model item.
     * 
     * @param shipmentLine
     * @return true if the shipment line contains the model
     * 		  item false otherwise.
     */
    public static boolean shipmentLineContainsModelItem(Element shipmentLine) 
    {
    	boolean isModelItem = false;
    	Element orderLineElement = SCXmlUtil.getChildElement(shipmentLine, "OrderLine");
    	if(!SCUIUtils.isVoid(orderLineElement))
    	{
    		Element itemDetailsElement = SCXmlUtil.getChildElement(orderLineElement, "ItemDetails");
    		if(!SCUIUtils.isVoid(itemDetailsElement))
    		{
    			Element classificationCodeElement = SCXmlUtil.getChildElement(
    					itemDetailsElement, "ClassificationCodes");
    			if(!SCUIUtils.isVoid(classificationCodeElement))
    			{
    				// A model item is one whose ClassificationCodes carries a non-empty Model
    				// attribute. A missing OrderLine, ItemDetails or ClassificationCodes gives
    				// false.
    				if(!SCUIUtils.isVoid(classificationCodeElement.getAttribute("Model")))
    				{
    					isModelItem = true;
    				}
    			}
    		}
    	}
		return isModelItem;
    }
    
    /**
     * Calls getComplete iteme list api to obtain attributes of Variation item.
     * 
     * @param shipmentLine
     * @param uiContext
     * @return
     */
    public static Element getCompleteItemList(Element shipmentLine, SCUIContext uiContext) {
    	
    	Element itemListOutputElement = null;
    	
    	Element itemListInputElement= 
			SCXmlUtil.createDocument("Item").getDocumentElement();
    	// ItemID and UnitOfMeasure come from the shipment line itself, and only the
    	// DISTINCT_ATTRIBUTES group type is requested.
    	itemListInputElement.setAttribute("ItemID", 
    			shipmentLine.getAttribute("ItemID"));
    	itemListInputElement.setAttribute("UnitOfMeasure", 
    			shipmentLine.getAttribute("UnitOfMeasure"));
    					
    	Element itemAttributeGroupTypeList = SCXmlUtil.createChild( 
    			itemListInputElement, "ItemAttributeGroupTypeList");
    	Element itemAttributeGroupType = SCXmlUtil.createChild(itemAttributeGroupTypeList,
    			"ItemAttributeGroupType");
    	SCXmlUtil.setAttribute(itemAttributeGroupType,
    			"ItemAttributeGroupType", "DISTINCT_ATTRIBUTES");

    	
    	itemListOutputElement =
       			(Element) SCUIMashupHelper.invokeMashup("isf.common.getCompleteItemList",
       					itemListInputElement, uiContext);
    	
    	
    	return itemListOutputElement;
    	
    }
    
    /**
     * Returns an element attribute list. Prepares an element with all the combinations of 
     * attribute values of Variation item.
     * 
     * @param itemDetailsElem
     * @return
     */
 	public static Element updateShipmentLineVariationAttributes(Element itemDetailsElem) {

 		// The input is the getCompleteItemList output, whose Item child carries the attribute
 		// groups.
 		Element eItem = SCXmlUtil.getChildElement(itemDetailsElem, "Item");
 		Element eItemAttributeGroupTypeList = SCXmlUtil.getChildElement(eItem, "ItemAttributeGroupTypeList");

 		Element attributeListElem = null;

 		// Returns null when the response has no ItemAttributeGroupTypeList;
 		// handleShipmentLineForVariationItem checks for void before importing.
 		if (!SCUIUtils.isVoid(eItemAttributeGroupTypeList)) {

 			Iterator<Element> itrItemAttributeGroupType= 
 					SCXmlUtil.getChildren(eItemAttributeGroupTypeList);
 			 attributeListElem = SCXmlUtil.createDocument(
					"AttributeList").getDocumentElement();
 			
 			while (itrItemAttributeGroupType.hasNext()==true)
 			{
 				Element eItemAttributeGroupType = itrItemAttributeGroupType.next();
 				
 				NodeList eItemAttributeList = eItemAttributeGroupType.getElementsByTagName(
 						"ItemAttribute");

 				for(int i=0; i<eItemAttributeList.getLength(); i++)
 				{
 					Element eItemAttribute = (Element)eItemAttributeList.item(i);
 					Element eAttribute = SCXmlUtil.getChildElement(eItemAttribute, "Attribute");
 					Element eAssignedValueList = SCXmlUtil.getChildElement(eItemAttribute,
 							"AssignedValueList");
 					Element eAssignedValue = SCXmlUtil.getChildElement(eAssignedValueList,
 							"AssignedValue");
 					Element attributeElem = SCXmlUtil.createDocument(
							 "Attribute").getDocumentElement();
 					// Name uses the attribute's ShortDescription and falls back to its
 					// AttributeID.
 					String shortDesc = eAttribute.getAttribute("ShortDescription");
 					if(SCUIUtils.isVoid(shortDesc))
 					{
 						attributeElem.setAttribute("Name",
 								eAttribute.getAttribute("AttributeID"));
 					}
 					else
 					{
 						attributeElem.setAttribute("Name", shortDesc);
 					}
 					String dataType = eAttribute.getAttribute("DataType");
 					String valueAttr= getValueAttrForItemAttribute(dataType);
 					// Value uses the first AssignedValue's ShortDescription and falls back to the
 					// typed value attribute chosen by DataType. Without an assigned value, Value
 					// is empty, so every attribute still appears in the list.
 					if(!SCUIUtils.isVoid(eAssignedValue))
 					{
 						String shortDescription = eAssignedValue.getAttribute("ShortDescription");
 						if(SCUIUtils.isVoid(shortDescription))
 						{
 							attributeElem.setAttribute("Value", 
 									eAssignedValue.getAttribute(valueAttr));
 						}
 						else
 						{
 							attributeElem.setAttribute("Value", shortDescription);
 							
 						}
 				    	
 					}
 					else
 					{
 						attributeElem.setAttribute("Value", "");
 					}

 					SCXmlUtil.importElement(attributeListElem, attributeElem);

 				}

 			}
 			
 		}

 		return attributeListElem;

 	} 

 	/**
 	 * "Value" attribute based on the data type of the item.
 	 * 
 	 * @param dataType
 	 * @return the variety of value of an item.
 	 */
 	private static String getValueAttrForItemAttribute(String dataType) {
 		
 		String valueAttr = "Value";

 		// DECIMAL reads DoubleValue and INTEGER reads IntegerValue; any other or empty data type
 		// reads Value.
 		if(SCUtil.equals(dataType, "DECIMAL"))
 		{
 			valueAttr = "DoubleValue";	
 		}
 		else if(SCUtil.equals(dataType, "INTEGER"))
 		{
 			valueAttr = "IntegerValue";	
 		}
 		return valueAttr;

 	}
 	
    /**
     * If the '#IsPackProcessComplete' attribute of the shipment element is marked as Y
     * then change the flag to 'N' calling the changeShipment api.
     * 
     * @param shipment
     * @param uiContext
     */
	public static void updateIsPackProcessCompleteFlag(Element shipment, SCUIContext uiContext) 
	{
		if(SCUtil.isVoid(shipment))
		{
			return;
		}
		String isPackProcessComplete = shipment.getAttribute("IsPackProcessComplete");
		logger.debug("IsPackProcessComplete="+isPackProcessComplete);
		if(SCUtil.isVoid(isPackProcessComplete))
		{
			return;
		}
		// Only Y, in any case, triggers the change; an empty or other value makes no mashup call.
		if("Y".equalsIgnoreCase(isPackProcessComplete))
    	{
			Element changeShipmentInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
			// Only the shipment key and the reset flag are sent.
			changeShipmentInput.setAttribute("ShipmentKey", shipment.getAttribute("ShipmentKey"));
			changeShipmentInput.setAttribute("IsPackProcessComplete", "N");
			if(logger.isVerboseEnabled())
			{
				logger.verbose("Input to changeShipmentInput:-"+SCXmlUtil.getString(changeShipmentInput));
			}
			Element changeShipmentOutput = (Element)SCUIMashupHelper.invokeMashup(
					"unpack_changeShipment_afterDelete", changeShipmentInput, uiContext);
			if(logger.isVerboseEnabled())
			{
				logger.verbose("unpack_changeShipment_afterDelete Mashup returning changeShipmentStatusOutput"+ SCXmlUtil.getString(changeShipmentOutput));
			}
    	}
	}
	
    /**
     * Update the shipment status based on containerized flag.
     * This will be called when the UE is invoked during pack and UE returns the containers list.
     * 
     * @param shipment
     * @param uiContext
     * @param changeShipmentMashupId
     * @return
     */
	public static Element updateStatusAccToContainerizedFlag(Element shipment, 
			SCUIContext uiContext, String changeShipmentMashupId) 
	{
		logger.debug("Inside updateStatusAccToContainerizedFlag");
		if(SCUtil.isVoid(shipment))
		{
			return null;
		}
		String containerizedFlag =  shipment.getAttribute("ShipmentContainerizedFlag");
		String status = shipment.getAttribute("Status");
		String documentType = shipment.getAttribute("DocumentType");
		// When the Status attribute is empty, the status is read from the Status attribute of a
		// Status child element.
		if(SCUtil.isVoid(status)){
			Element statusChild = SCXmlUtil.getChildElement(shipment, "Status", true);
			status = statusChild.getAttribute("Status");
		}
		// An empty mashup id falls back to the unpack status change mashup.
		if(SCUtil.isVoid(changeShipmentMashupId))
		{
			changeShipmentMashupId = "isf.shipment.pack.changeShipmentStatusOnUnpack";
		}
		String baseDropStatus = "";
		String tranId = "";
		logger.debug("ShipmentContainerizedFlag="+containerizedFlag+" Status"+status);
		if(SCUtil.isVoid(status))
		{
			return null;
		}
		// Only flags 01 and 02 set a drop status. Any other flag leaves baseDropStatus empty, so
		// no mashup is called and null is returned. Flag 02 covers two cases: a packed status is
		// undone back to being packed, and ready-for-pack 1100.70.06.50 is sent with
		// PACK_SHIPMENT_COMPLETE and the being-packed base drop status.
		if("02".equalsIgnoreCase(containerizedFlag))
		{
			//Containerized at shipment level: undo the pack completion of a packed shipment
			baseDropStatus = SHIPMENT_BEING_PACKED_STATUS;
			// contains is a substring test, so longer statuses that include 1300 also match.
			if(status.contains(SHIPMENT_PACKED_STATUS))
			{
				// Document type 0006 uses its own undo transaction; every other document type uses
				// the generic one.
				if(documentType.equals("0006"))
				{
					tranId = "UNDO_PACK_SHP_CMP.0006";
				}
				else
				{
					tranId = "UNDO_PACK_SHMT_COMPLETE";
				}
			}
			else if(status.contains("1100.70.06.50"))
			{
				tranId="PACK_SHIPMENT_COMPLETE";
			}
		}
		else if("01".equalsIgnoreCase(containerizedFlag))
		{
			//Status should come to Being Packed if the shipment is already packed
			baseDropStatus = SHIPMENT_BEING_PACKED_STATUS;
			if(status.contains(SHIPMENT_PACKED_STATUS))
			{
				if(documentType.equals("0006"))
				{
					tranId = "UNDO_PACK_SHP_CMP.0006";
				}
				else
				{
					tranId = "UNDO_PACK_SHMT_COMPLETE";
				}
			}
		}
		Element changeShipmentStatusOutput = null;
		// Both values must be set. A known flag whose status matches none of the branches still
		// skips the call and returns null.
		if(!SCUtil.isVoid(baseDropStatus)&&!SCUtil.isVoid(tranId))
		{
        	Element changeShipmentStatusInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
    		changeShipmentStatusInput.setAttribute("BaseDropStatus", baseDropStatus);
    		changeShipmentStatusInput.setAttribute("TransactionId", tranId);
    		changeShipmentStatusInput.setAttribute("ShipmentKey", shipment.getAttribute("ShipmentKey"));
    		
    		if(logger.isVerboseEnabled())
    		{
    			logger.verbose("Input to changeShipmentStatus:-"+SCXmlUtil.getString(changeShipmentStatusInput));
    		}
    		changeShipmentStatusOutput = (Element)SCUIMashupHelper.invokeMashup(
    				changeShipmentMashupId, changeShipmentStatusInput, uiContext);
    		if(logger.isVerboseEnabled())
    		{
    			logger.verbose("UnpackDeleteContainerMashup returning changeShipmentStatusOutput"+ SCXmlUtil.getString(changeShipmentStatusOutput));
    		}
		}
		return changeShipmentStatusOutput;
	}
	
    /**
     * Call the getCompleteItemList mashup opn the model item to obtain the attributes of the
     * variation item and append them to a Attribute List element.
     * 
     * @param itemDetailsElem
     * @param uiContext
     */
	public static void appendVariationItemDetails(Element itemDetailsElem, SCUIContext uiContext) 
	{
		Element classificatonCodesElem = SCXmlUtil.getChildElement(itemDetailsElem, "ClassificationCodes");
		String model = null;
		if(!SCUIUtils.isVoid(classificatonCodesElem))
		{
			model = SCXmlUtil.getAttribute(classificatonCodesElem, "Model");
		}
		// Items without a Model classification are left unchanged and no mashup is called.
		if(!SCUIUtils.isVoid(model))
		{
			// Same request as getCompleteItemList, but ItemID and UnitOfMeasure are read from the
			// ItemDetails element.
			Element inputEl = SCXmlUtil.createDocument( 
					"Item").getDocumentElement();
			SCXmlUtil.setAttribute(inputEl, 
					"ItemID",SCXmlUtil.getAttribute(itemDetailsElem, "ItemID"));
			SCXmlUtil.setAttribute(inputEl,
					"UnitOfMeasure",
					SCXmlUtil.getAttribute(itemDetailsElem, "UnitOfMeasure"));

			Element itemAttributeGroupTypeList = SCXmlUtil.createChild(
					inputEl, 
					"ItemAttributeGroupTypeList");
			Element itemAttributeGroupType = SCXmlUtil.createChild(itemAttributeGroupTypeList,
					"ItemAttributeGroupType");
 
			SCXmlUtil.setAttribute(itemAttributeGroupType,
					"ItemAttributeGroupType", "DISTINCT_ATTRIBUTES");

			Element getCompleteItemListOutput =
					(Element) SCUIMashupHelper.invokeMashup("isf.common.getCompleteItemList",
							inputEl, uiContext);
			Element AttributeListElem = updateShipmentLineVariationAttributes(getCompleteItemListOutput);
			if(!SCUIUtils.isVoid(AttributeListElem))
			{
				SCXmlUtil.importElement(itemDetailsElem, AttributeListElem);
			}

		}
	}
	
    /**
     * Add the notes under the shipment to the order.
     * 
     * @param note
     * @param ohkey
     * @param uiContext
     */
	public static void addNoteToOrder(Element note, String ohkey, SCUIContext uiContext) 
	{   
    	Element changeOrderInput = SCXmlUtil.createDocument(
                "Order").getDocumentElement();
    	changeOrderInput.setAttribute("OrderHeaderKey", ohkey);
        // The note is changed in place: ContactUser is set to the Loginid of the session's
        // CurrentUser before the note is imported under Notes.
        YFCElement userElement = (YFCElement) uiContext.getSession().getAttribute("CurrentUser");
        note.setAttribute("ContactUser", userElement.getAttribute("Loginid"));
        Element notes = SCXmlUtil.createChild(changeOrderInput, "Notes");
        SCXmlUtil.importElement(notes, note);
		SCUIMashupHelper.invokeMashup( 
		        "unpack_changeOrderForNote", changeOrderInput, uiContext);
	}
    /**
     * This method will update the shipment container list input based on the manifest property.
     * If the property is 'Y', containers of being packed and packed shipments are considered,
     * otherwise only containers of packed shipments.
     * 
     * @param containerEle: Input element
     * @param uiContext: uiContext.
     * @return Updated input eleemnt.
     */
	public static Element updateShipmentContainerListInputBasedOnManifestProperty(Element containerEle, 
			SCUIContext uiContext)
	{
        Element manifestPropertyElement = (Element) SCUIMashupHelper.invokeMashup(
				"confirmShipment_getProperty", SCXmlUtil.createDocument(
				"GetProperty").getDocumentElement(), uiContext);
        // Only a property value of Y widens the query. A void output or any other value keeps the
        // packed-only filter.
        if(!SCUIUtils.isVoid(manifestPropertyElement) &&
        		SCUIUtils.equals("Y", manifestPropertyElement
				.getAttribute("PropertyValue"))) 
        {
			containerEle = updateShipmentContainerListByStatus(containerEle, true);
        }
        else
		{
        	containerEle = updateShipmentContainerListByStatus(containerEle, false);
		}
        return containerEle;
	}
	/**
	 * This method will update the shipment container list input based on the shipment level
	 * integration flag of the shipment.
	 * 
	 * @param containerEle
	 * @param shipmentElement
	 * @return
	 */
	public static Element updateShipmentContainerListInputBasedOnShipmentIntegration(Element containerEle, Element shipmentElement)
	{
		// Only an explicit N widens the query to being-packed shipments. An empty value or any
		// other value keeps packed only.
		if (!SCUIUtils.isVoid(shipmentElement.getAttribute("IsShipmentLevelIntegration"))
				&& SCUIUtils.equals("N", shipmentElement
						.getAttribute("IsShipmentLevelIntegration"))) 
        {
			containerEle = updateShipmentContainerListByStatus(containerEle, true);
		} 
        else 
		{
        	containerEle = updateShipmentContainerListByStatus(containerEle, false);
		}
        return containerEle;
	}
	
	/**
	 * This method will update the shipment container list input based on the status of shipment.
	 * 
	 * @param inputEle
	 * @param considerBeingPackedStatus
	 * @return
	 */
	private static Element updateShipmentContainerListByStatus(Element inputEle, boolean considerBeingPackedStatus)
	{
		Element shipmentEle=null;
		// A null input gets a new Container root and a missing Shipment child is created, so the
		// caller always receives a query element to send.
		if(SCUIUtils.isVoid(inputEle))
		{
			inputEle=SCXmlUtil.createDocument("Container").getDocumentElement();
		}
		shipmentEle=SCXmlUtil.getChildElement(inputEle, "Shipment");
		//Create the Shipment element if not present
		if(SCUIUtils.isVoid(shipmentEle))
		{
			shipmentEle=SCXmlUtil.createChild(inputEle, "Shipment");
		}
		// true adds the Or query over both statuses; false filters on the packed status alone.
		if(considerBeingPackedStatus)
		{
			SCXmlUtil.importElement(shipmentEle, getComplexQueryForBeingPackedStatus());
		}
		else
		{
			shipmentEle.setAttribute("Status",SHIPMENT_PACKED_STATUS);
		}
		return inputEle;
	}

	/**
	 * Builds an Or of two Status expressions, being packed and packed, so a shipment in either
	 * status matches. The same Exp element is imported twice, with its Value changed between the
	 * two imports.
	 */
	private static Element getComplexQueryForBeingPackedStatus()
	{
		Element compQueryEle=SCXmlUtil.createDocument("ComplexQuery").getDocumentElement();
		Element orEle= SCXmlUtil.createChild(compQueryEle, "Or");
		Element expEle=SCXmlUtil.createDocument("Exp").getDocumentElement();
		expEle.setAttribute("Name", "Status");
		expEle.setAttribute("Value",SHIPMENT_BEING_PACKED_STATUS);
		SCXmlUtil.importElement(orEle, expEle);
		expEle.setAttribute("Value",SHIPMENT_PACKED_STATUS);
		SCXmlUtil.importElement(orEle, expEle);
		return compQueryEle;
		
	}
    /**
     * The following <code>stampPackingInstructions()</code> method stamps
     * packing instructions of Item to packing instructions of Shipment lines
     *
	 * @param eOutput
	 * 			as shipment container lists element
	 * @param shpLine
	 * 			as shipment line element
     */
	public static void stampPackingInstructions(Element eOutput, Element shpLine) {
		// eOutput is only checked for presence; nothing is read from it.
		if(!SCUIUtils.isVoid(eOutput)) {

			boolean ispackInstructionfound = false;

			Element  instructionsElem = SCXmlUtil.getChildElement(shpLine, "Instructions");

			if(!SCUIUtils.isVoid(instructionsElem)){

				NodeList instructionList = instructionsElem.getElementsByTagName("Instruction");
				for (int j = 0; j < instructionList.getLength(); j++) 
				{ 
					Element elemInstruction = (Element) instructionList.item(j);
					String instructionType = elemInstruction.getAttribute("InstructionType");
					if(!SCUIUtils.isVoid(instructionType)
							&& SCUIUtils.equals(instructionType, "PACK"))
					{		
						/**
						 * Find out the <Instruction> node 
						 * Take a copy of this instruction
						 * Create an instructuctions element
						 * Attach this instruction to the iNew instructions
						 * Remove the instruction Node
						 * append the above instruction to the shipment Line 
						 */
						Element elementInstruction = SCXmlUtil.getCopy(elemInstruction);
						Element instructionsElement =  SCXmlUtil.createDocument().createElement("Instructions");
						SCXmlUtil.importElement(instructionsElement, elementInstruction);
						// The whole Instructions element is removed, including any instructions
						// after the PACK one. A new element holding only a copy of the PACK
						// instruction takes its place, so the line ends with exactly that one
						// instruction.
						instructionsElem.getParentNode().removeChild(instructionsElem);
						SCXmlUtil.importElement(shpLine, instructionsElement);
						ispackInstructionfound = true;
						break;
					}
					// An instruction that is not of type PACK is removed from the line. So when a
					// PACK instruction exists, every instruction before it is gone by the time it
					// is found.
					instructionsElem.removeChild(elemInstruction);
					//the node list is live, so the next instruction now has the same index
					j--;
				}

			}
			// When the line had no PACK instruction, the loop above has removed all of its
			// instructions. The first PACK instruction of the item is then added to that same
			// Instructions element, which is created when the line has none.
			if(!ispackInstructionfound)
			{
				Element instructionListElem = null;
				Element orderLineElem = SCXmlUtil.getChildElement(shpLine, "OrderLine");
				if(!SCUIUtils.isVoid(orderLineElem)) {

					Element itemDetailsElem = SCXmlUtil.getChildElement(orderLineElem, "ItemDetails");
					if(!SCUIUtils.isVoid(itemDetailsElem))
					{
						instructionListElem = SCXmlUtil.getChildElement(itemDetailsElem, "ItemInstructionList");
					}
					if(!SCUIUtils.isVoid(instructionListElem))
					{
						NodeList instructionList = instructionListElem.getElementsByTagName("ItemInstruction");
						for (int k = 0; k < instructionList.getLength(); k++) 
						{
							Element elemInstruction = (Element) instructionList.item(k);
							String instructionType = elemInstruction.getAttribute(
									"InstructionType");
							if(!SCUIUtils.isVoid(instructionType))
							{
								if(SCUIUtils.equals(instructionType, "PACK"))
								{
									Element instructionElement = SCXmlUtil.createChild(SCXmlUtil.getChildElement(shpLine, "Instructions", true), "Instruction");
									instructionElement.setAttribute("InstructionText", 
											elemInstruction.getAttribute("InstructionText"));
									instructionElement.setAttribute("InstructionType", instructionType);
									ispackInstructionfound = true;
									return;
								}
							}
						}
					}  
				}
			}
		}
	}
	
	/**
	 * Call UE to get a trackingURL of a carrier. Call UE twice. Once to check whether the UE
	 * is implemented and then to get the trackingURL.
	 * 
	 * @param uiContext
	 * @param getShpContListOutput
	 */
	public static void stampTrackingURL(SCUIContext uiContext, Element getShpContListOutput) {
		//Call UE first to check if it is implemented or not
		Element invokeUEInput = SCXmlUtil.createDocument("InvokeUE").getDocumentElement();
		// The first call only asks whether the user exit is implemented. Tracking numbers are sent
		// only when it answers Y.
		invokeUEInput.setAttribute("CheckIfUserExitIsImplemented", "Y");
		Element invokeUEToCheck = (Element)SCUIMashupHelper.invokeMashup
				("unpack_getTrackingNoFromUE", invokeUEInput, uiContext);
		
		//process tracking URLs only in case UE is implemented
		if("Y".equalsIgnoreCase
				(invokeUEToCheck.getAttribute("IsUserExitImplemented"))){
			
			//Call UE with the tracking numbers to get their tracking URLs
			invokeUEInput.setAttribute("CheckIfUserExitIsImplemented", "N");
			Element xmlDataInput = SCXmlUtil.getChildElement(invokeUEInput, "XMLData", true);
			Element trackingNosInput = SCXmlUtil.getChildElement(xmlDataInput, "TrackingNumbers", true);
			NodeList containerList = getShpContListOutput.getElementsByTagName("Container");
			Element trackingNoElem = null;
			Element container = null;
			String trackingNo = null;
			// Carrier fields come from the first container's Shipment. When it has none, they come
			// from a shipment detail lookup by the first container's ShipmentKey. That one
			// shipment's carrier values are stamped on every tracking number.
			Element shipment = SCXmlUtil.getXpathElement(getShpContListOutput, 
					"//Containers/Container/Shipment");
			if(SCUtil.isVoid(shipment))
			{
				shipment = getShipmentDetailsForTracking(SCXmlUtil.getXpathAttribute(getShpContListOutput, 
						"//Containers/Container/@ShipmentKey"), uiContext);
			}
			for (int i = 0; i < containerList.getLength(); i++) 
			{
				container = (Element) containerList.item(i);
				trackingNo = container.getAttribute("TrackingNo");
				// Containers without a TrackingNo are not sent, and the loop below gives them no
				// TrackingURL.
				if(!SCUtil.isVoid(trackingNo))
				{
					trackingNoElem = SCXmlUtil.createChild(trackingNosInput, "TrackingNumber");
					trackingNoElem.setAttribute("TrackingNo", trackingNo);
					trackingNoElem.setAttribute("RequestNo", container.getAttribute("ContainerNo"));
					if(!SCUtil.isVoid(shipment))
					{
						trackingNoElem.setAttribute("CarrierServiceCode", shipment.getAttribute("CarrierServiceCode"));
						trackingNoElem.setAttribute("SCAC", shipment.getAttribute("SCAC"));
						trackingNoElem.setAttribute("ScacAndService", shipment.getAttribute("ScacAndService"));
					}
				}
			}
			
			Element invokeUEOutput = (Element)SCUIMashupHelper.invokeMashup("unpack_getTrackingNoFromUE",
					invokeUEInput, uiContext);
			for (int j = 0; j < containerList.getLength(); j++) 
			{
				container = (Element) containerList.item(j);
				trackingNo = container.getAttribute("TrackingNo");
				if(!SCUtil.isVoid(trackingNo))
				{
					// The URL is matched back by RequestNo, which the request loop set to the
					// ContainerNo, so each container's URL depends on its ContainerNo being
					// distinct. The number goes through toXpathLiteral so quotes in it cannot
					// break the expression.
					container.setAttribute("TrackingURL", SCXmlUtil.getXpathAttribute( 
						invokeUEOutput, 
						"//InvokeUE/XMLData/TrackingNumbers/TrackingNumber[@RequestNo="
						+toXpathLiteral(container.getAttribute("ContainerNo"))+"]/@URL"));
				}
			}
		}
	}
	
	/**
	 * Quotes a value as an XPath string literal, using concat() when it holds both quote kinds.
	 */
	private static String toXpathLiteral(String value)
	{
		// A null value is treated as empty and becomes ''.
		if(value == null)
		{
			value = "";
		}
		// A value with no apostrophe is single-quoted, so C1 gives 'C1'. A value with an
		// apostrophe but no double quote is double-quoted, so O'B gives "O'B".
		if(value.indexOf('\'') < 0)
		{
			return "'" + value + "'";
		}
		if(value.indexOf('"') < 0)
		{
			return "\"" + value + "\"";
		}
		// Only reached when the value holds both quote kinds. It is split on the apostrophe with
		// limit -1, so empty leading and trailing pieces are kept. Each piece is single-quoted and
		// the pieces are joined with a double-quoted apostrophe. Example: a'b"c gives concat('a',
		// "'", 'b"c'), and x' gives concat('x', "'", '').
		String[] parts = value.split("'", -1);
		StringBuilder literal = new StringBuilder("concat(");
		for (int i = 0; i < parts.length; i++)
		{
			if(i > 0)
			{
				literal.append(", \"'\", ");
			}
			literal.append('\'').append(parts[i]).append('\'');
		}
		literal.append(')');
		return literal.toString();
	}
	
	private static Element getShipmentDetailsForTracking(String shipmentKey, SCUIContext uiContext)
	{
		if(SCUtil.isVoid(shipmentKey))
		{
			return null;
		}
		Element getShipmentDetailsInput = SCXmlUtil.createDocument("Shipment").getDocumentElement();
		getShipmentDetailsInput.setAttribute("ShipmentKey", shipmentKey);
		Element getShipmentDetailsOutput = (Element) SCUIMashupHelper.invokeMashup(
				"trackingNo_getShipmentDetails", getShipmentDetailsInput, uiContext);
		return getShipmentDetailsOutput;
	}
	
	/**
	 * Set the next task - for each context the next can be different. The context is Pick,
	 * Ship or Pack. Pick is valid context only for pickup deliveries.
	 */
	public static void setNextActionForShipment(Element shipment, SCUIContext uiContext)
	{
		Element uiNextTask = SCXmlUtil.getChildElement(shipment, "UINextTask", true);
		Element tasks = SCXmlUtil.getChildElement(uiNextTask, "TaskList", true);
		String delvMethod = SCXmlUtil.getAttribute(shipment, "DeliveryMethod");
		// The Status child's Status attribute is preferred; the shipment's own Status attribute is
		// the fallback.
		String status = SCXmlUtil.getXpathAttribute(shipment, "Status/@Status");
		if(SCUIUtils.isVoid(status))
		{
			status = SCXmlUtil.getAttribute(shipment, "Status");
		}
		String shipContext = "Ship"; //default context.
		// Delivery method PICK sets the Pick context whatever the status. Otherwise Pack is chosen
		// for ready-for-pack 1100.70.06.50 or being packed, and Ship for everything else.
		if(SCUIUtils.equals(delvMethod, "PICK"))
		{
			shipContext = "Pick";
		}
		else if(!SCUIUtils.isVoid(status) &&( status.contains("1100.70.06.50")||
				status.contains(SHIPMENT_BEING_PACKED_STATUS)))
		{
			shipContext = "Pack";
		}
		SCXmlUtil.setAttribute(uiNextTask, "ShipmentContext", shipContext);
		// A task is added only when the user holds the permission checked in its branch. At most
		// one task is added per call, and a status that matches no branch adds none.
		boolean brpPickPermission = SCUIAuthorizationHelper.hasPermission(uiContext, "WSC000006");
		boolean brpShipPermission = SCUIAuthorizationHelper.hasPermission(uiContext, "WSC000017");
		boolean packPermission = SCUIAuthorizationHelper.hasPermission(uiContext, "WSC000019");
		boolean customerPickupPermission = SCUIAuthorizationHelper.hasPermission(uiContext, "WSC000001");
		//Based on status set the next task and the context. 
		if(SCUIUtils.equals(shipContext, "Pick"))
		{
			/**
			 * if status is AwaitingBRPPick
			 * 		then the next task is to pick
			 */
			if(!SCUIUtils.isVoid(status) && status.contains("1100.70.06.10")
					&& brpPickPermission)
			{
				Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId", "TASK_BRP_Pick_Start");
			}
			/**
			 * If status is BRPPickInProgress
			 * then the next task is to continue with the pick
			 */
			else if(!SCUIUtils.isVoid(status) && status.contains("1100.70.06.20")
					&& brpPickPermission)
			{
				Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId", "TASK_BRP_Pick_Continue");
			}
			/**
			 * If status is ReadyForCustomerPickup
			 * then the next task can be customer pick up
			 */
			else if(!SCUIUtils.isVoid(status) && status.contains("1100.70.06.30")
					&& customerPickupPermission)
			{
				Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId", "TASK_CustomerPickup");
			}
		}
		else if(SCUIUtils.equals(shipContext, "Ship"))
		{
			/**
			 * If status is  AwaitingBRPShip 
			 * then next task is to ship
			 */
			if(!SCUIUtils.isVoid(status) && status.contains("1100.70.06.10")
					&& brpShipPermission)
			{
				Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId", "TASK_BRP_Ship_Start");
			}
			/**
			 * if status is BRPShipInProgress
			 * then next task is to continue with Ship
			 */
			else if(!SCUIUtils.isVoid(status) && status.contains("1100.70.06.20")
					&& brpShipPermission)
			{
				Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId", "TASK_BRP_Ship_Continue");
			}
		}
		else if(SCUIUtils.equals(shipContext, "Pack"))
		{
			/**
			 * if status is  ReadyForPack 
			 * then next task is to Pack
			 */
			if(!SCUIUtils.isVoid(status) && status.contains("1100.70.06.50")
					&& packPermission)
			{
				Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId", "TASK_PACK_Start");
			}
			/**
			 * if status is  BeingPacked 
			 * then next task is to continue packing
			 */
			else if(!SCUIUtils.isVoid(status) && status.contains(SHIPMENT_BEING_PACKED_STATUS)
					&& packPermission)
			{
				Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId", "TASK_PACK_Continue");
			}
		}
	}
	
	/**
	 * Get the display order no. There can be three scenarios. The order no can have single
	 * or multiple different order nos.
	 * @param orderNo
	 * @param oldSep
	 * @param newSep
	 * @return
	 */
	public static String getDisplayOrderNo(String orderNo, String oldSep, String newSep, boolean displayMultiple) {
		// A void order number yields an empty string.
		String displayOrderNo = "";
		if(!SCUIUtils.isVoid(orderNo))
		{
			// The separator is quoted so characters like | or . match literally; oldSep must not
			// be null. For "A1,B2" with separator ",", displayMultiple true gives MULTIPLE and
			// false gives A1, newSep, B2 joined. A value with no separator is returned unchanged.
			// split drops trailing empty pieces, so "A1," also counts as a single number and is
			// returned as is.
			String[] orderNoArray = orderNo.split(Pattern.quote(oldSep));
			if(orderNoArray.length == 1)
			{
				displayOrderNo = orderNo;
			}
			else if(orderNoArray.length > 1 && displayMultiple)
			{
				displayOrderNo = "MULTIPLE";
			}
			else
			{
				displayOrderNo = orderNo.replace(oldSep, newSep);
			}
		}
		return displayOrderNo;
	}
	
	/**
	 * Stamp additional attributes on the shipment lines. This includes image url,
	 * variation details and the total quantity.
	 * @param shipmentLines
	 * @param uiContext
	 */
	public static void stampAdditionalAttributesOnLines(Element shipmentLines,
			SCUIContext uiContext) {
		if(!SCUIUtils.isVoid(shipmentLines)) {
        ArrayList<Element> shipmentLineList = SCXmlUtil.getChildren(shipmentLines, "ShipmentLine");
        if (!SCUIUtils.isVoid(shipmentLineList) && shipmentLineList.size() > 0) {
            Iterator<Element> shipmentItr = shipmentLineList.iterator();
            while (shipmentItr.hasNext()) {
                Element shipmentLine = shipmentItr.next();
                // For each line the image URL is stamped, then the variation, then the line
                // quantity is added to TotalQuantity on the ShipmentLines element.
                stampImageUrlOnLine(shipmentLine);
		        stampVariationOnLine (shipmentLine, uiContext);
		        updateTotalQty(shipmentLines, shipmentLine, uiContext);
            }
        }
		}
	}
	
	/**
	 * Stamp image url of ShipmentLine item.
	 * @param shipmentLine
	 */
	public static void stampImageUrlOnLine(Element shipmentLine) {
		if(!SCUIUtils.isVoid(shipmentLine)) {
			Element orderLine = SCXmlUtil.getChildElement(shipmentLine, "OrderLine");
			if(!SCUIUtils.isVoid(orderLine)) {
				if(!SCUIUtils.isVoid(SCXmlUtil.getChildElement(orderLine, "ItemDetails"))) {
					Element itemDetails = SCXmlUtil.getChildElement(orderLine, "ItemDetails");
					String imgeUrl = ISFMashupUtils.getItemImageUrl(SCXmlUtil.getChildElement(itemDetails, "PrimaryInformation"));
					// ImageURL is set only when a non-empty URL is found.
					if(!SCUIUtils.isVoid(imgeUrl))
						SCXmlUtil.setAttribute(shipmentLine, "ImageURL", imgeUrl);
				}
			}
		}
		
	}
	
	/**
	 * Stamp Variation aatttributes on the Item elements of the list.
	 * @param eItemList
	 * @param uiContext
	 */
	public static void stampAdditionalAttributesOnItems(Element eItemList,
			SCUIContext uiContext) {
		if(!SCUIUtils.isVoid(eItemList)) {
        ArrayList<Element> itemList = SCXmlUtil.getChildren(eItemList, "Item");
        if (!SCUIUtils.isVoid(itemList) && itemList.size() > 0) {
            Iterator<Element> itemItr = itemList.iterator();
            while (itemItr.hasNext()) {
                Element item = itemItr.next();
		        stampVariationOnItem (item, uiContext);
            }
		}
		}
	}
	
	/**
	 * Stamp Variation aatttributes on the Item element.
	 * @param eItem
	 * @param uiContext
	 */
	public static void stampVariationOnItem(Element eItem, SCUIContext uiContext) {
		if(!SCUIUtils.isVoid(eItem)) {
			String variation = getVariationForItem(eItem,  uiContext);
			// Variation is always set, and is empty when the item has no AttributeList.
			SCXmlUtil.setAttribute(eItem, "Variation", variation);
		}
	}
	
	/**
	 * Stamp Variation aattributes on the ShipmentLine.
	 * @param shipmentLine
	 * @param uiContext
	 */
	public static void stampVariationOnLine(Element shipmentLine,
			SCUIContext uiContext) {
		if(!SCUIUtils.isVoid(shipmentLine)) {
			String variation= getVariationForLine(shipmentLine, uiContext);
			// Variation is always set, and is empty when the line has no OrderLine, ItemDetails or
			// AttributeList.
			SCXmlUtil.setAttribute(shipmentLine, "Variation", variation);
		}
	}
	
	/**
	 * Returns the item variation as a concatenated string separated by 'pipe'.
	 * 
	 * @param eItemDetails
	 * @param uiContext
	 * @return 
	 */
	private static String getVariationForItem(Element eItemDetails, SCUIContext uiContext)
	{
		String variation = "";
		if(!SCUIUtils.isVoid(eItemDetails))
		{
	        Element attributeListElem = SCXmlUtil.getChildElement(eItemDetails, "AttributeList");
	        if(!SCUIUtils.isVoid(attributeListElem))
	        {
	        	// getElementsByTagName also picks up nested Attribute elements, in document order.
	        	NodeList attributeList = attributeListElem.getElementsByTagName("Attribute");
        	    int count = attributeList.getLength();
        	    String attributeVal = null;
        	    Element attributeElem = null;
        	    // Values are joined by the localized pipe text with a space on each side, and an
        	    // empty Value shows the localized None text. With pipe shown as | and None as
        	    // None, the values Red, empty and L give "Red | None | L".
        	    for (int i = 0; i < count; i++) {
        	    	attributeElem = (Element) attributeList.item(i);
        	    	attributeVal = SCXmlUtil.getAttribute(attributeElem, "Value");
        	    	if(SCUIUtils.isVoid(attributeVal))
        	    	{
        	    		attributeVal = SCUILocalizationHelper.getString(uiContext, "None");
        	    	}
        	    	if(i == 0)
        	    	{
        	    		variation = attributeVal;
        	    	}
        	    	else
        	    	{
        	    		variation = variation + " " + SCUILocalizationHelper.getString(uiContext, "PipeSymbol") + " " + attributeVal;
        	    	}
        	    }
	        }
		}
		return variation;
	}

    /**
     * Returns the item variation as a concatenated string separated by 'pipe'.
     * 
     * @param itemDetailsElem
     * @return
     */
    public static String getItemVariationAttributes(Element itemDetailsElem, SCUIContext uiContext) {

    	String variation = "";
        Element eItem = SCXmlUtil.getChildElement(itemDetailsElem, "Item");
        Element eItemAttributeGroupTypeList = SCXmlUtil.getChildElement(eItem, "ItemAttributeGroupTypeList");

        if (!SCUIUtils.isVoid(eItemAttributeGroupTypeList)) {

            Iterator<Element> itrItemAttributeGroupType= SCXmlUtil.getChildren(eItemAttributeGroupTypeList);

            while (itrItemAttributeGroupType.hasNext()==true) {
                Element eItemAttributeGroupType = itrItemAttributeGroupType.next();

                NodeList eItemAttributeList = eItemAttributeGroupType.getElementsByTagName("ItemAttribute");
                if (!SCUIUtils.isVoid(variation)) {
                    variation = variation + " " + SCUILocalizationHelper.getString(uiContext, "PipeSymbol") + " ";
                }

                for (int i = 0; i < eItemAttributeList.getLength(); i++) {
                    Element eItemAttribute = (Element) eItemAttributeList.item(i);
                    Element eAttribute = SCXmlUtil.getChildElement(eItemAttribute, "Attribute");
                    Element eAssignedValueList = SCXmlUtil.getChildElement(eItemAttribute, "AssignedValueList");
                    Element eAssignedValue = SCXmlUtil.getChildElement(eAssignedValueList, "AssignedValue");
                    Element attributeElem = SCXmlUtil.createDocument("Attribute").getDocumentElement();
                    String shortDesc = eAttribute.getAttribute("ShortDescription");
                    if (SCUIUtils.isVoid(shortDesc)) {
                        attributeElem.setAttribute("Name", eAttribute.getAttribute("AttributeID"));
                    } else {
                        attributeElem.setAttribute("Name", shortDesc);
                    }
                    String dataType = eAttribute.getAttribute("DataType");
                    String valueAttr= getValueAttrForItemAttribute(dataType);
                    if (!SCUIUtils.isVoid(eAssignedValue)) {
                        String shortDescription = eAssignedValue.getAttribute("ShortDescription");
                        if (SCUIUtils.isVoid(shortDescription)) {
                            attributeElem.setAttribute("Value", eAssignedValue.getAttribute(valueAttr));
                        } else {
                            attributeElem.setAttribute("Value", shortDescription);
                            
                        }
                            
                    } else {
                        attributeElem.setAttribute("Value", "");
                    }
        
                   
                    String variations = eItemAttribute.getAttribute("Value");
                    if (!SCUIUtils.isVoid(eAssignedValue)) {
                        String shortDescription = eAssignedValue.getAttribute("ShortDescription");
                        if (SCUIUtils.isVoid(shortDescription)) {
                            variations = eAssignedValue.getAttribute(valueAttr);
                        } else {
                            variations = shortDescription;
                        }
                    } else {
                        variations = "";
                    }
                    
                    // An empty variation text is replaced by the localized None text.
                    if("".contains(variations)) variations = SCUILocalizationHelper.getString(uiContext, "None"); 
                    if (i < eItemAttributeList.getLength() - 1) {
                        variation = variation + variations + " " + SCUILocalizationHelper.getString(uiContext, "PipeSymbol") + " ";
                    } else {
                        variation = variation + variations;
                    }
                }
            }
        }
        return variation;
    }
   
	/**
	 * Returns the item variation as a concatenated string separated by 'pipe'.
	 * 
	 * @param shipmentLine
	 * @param uiContext
	 * @return
	 */
	private static String getVariationForLine(Element shipmentLine, SCUIContext uiContext)
	{
		String variation = "";
		Element orderLine = SCXmlUtil.getChildElement(shipmentLine, "OrderLine");
		if(!SCUIUtils.isVoid(orderLine))
		{
			if(!SCUIUtils.isVoid(SCXmlUtil.getChildElement(orderLine, "ItemDetails")))
            {
				Element itemDetailsElem = SCXmlUtil.getChildElement(orderLine, "ItemDetails");
				variation = getVariationForItem(itemDetailsElem, uiContext);
            }
		}
		return variation;
	}
	
    /**
     * Adds the Quantity of the 'ShipmentLine' element to the TotalQuantity of the
     * 'ShipmentLines' element.
     * 
     * @param shipmentLines
     * @param shipmentLine
     * @param uiContext
     */
	private static void updateTotalQty(Element shipmentLines,
			Element shipmentLine, SCUIContext uiContext) {
		if(!SCUIUtils.isVoid(shipmentLine))
		{
			// The total accumulates across calls, one call per line. Whole sums are written as
			// integers and others as decimals: 2 plus 1 is written as 3, and 2 plus 1.5 as 3.5.
			double lineQty = SCXmlUtil.getDoubleAttribute(shipmentLine, "Quantity");
			double totalQty = SCXmlUtil.getDoubleAttribute(shipmentLines, "TotalQuantity") + lineQty;
			Double totalQuantity = new Double(totalQty);
	        if(totalQuantity.intValue() == totalQty)
	    	{
	    		SCXmlUtil.setAttribute(shipmentLines, "TotalQuantity", totalQuantity.intValue());
	    	}
		   else
		   {
			   SCXmlUtil.setAttribute(shipmentLines, "TotalQuantity", totalQuantity.doubleValue());
		   }
		}
	}
	public static void stampNextDayAsExpectedShipmentDate(
			Element eShipmentContainer) {
		// Nothing is done when the container or its Shipment child is missing.
		if(!SCUIUtils.isVoid(eShipmentContainer))
		{
			if(!SCUIUtils.isVoid(SCXmlUtil.getChildElement(eShipmentContainer,
					"Shipment")))
			{
				Element eShipment = SCXmlUtil.getChildElement(eShipmentContainer,
						"Shipment");
				// The expected shipment date is one day after the current date, written as
				// yyyy-MM-dd.
				eShipment.setAttribute("ExpectedShipmentDate", YFCDateUtils.getNewDate(new YFCDate(),1).getString("yyyy-MM-dd"));
			}
		}
		
	}
}
