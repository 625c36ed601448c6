package com.ibm.isf.outboundShipment.common;

import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUILocalizationHelper;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCDate;
import com.yantra.yfc.util.YFCDateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFShipmentUtils {

	private static YFCLogCategory logger = YFCLogCategory
			.instance(ISFShipmentUtils.class.getName());

	private static final String SHIPMENT_PACKED_STATUS = "1300";

	private static final String SHIPMENT_BEING_PACKED_STATUS = "1100.70.06.70";

	/**
	 * This method is used to handle variation items set in shipmentLine and
	 * it's orderLine. If a shipmentLine contains a model Item,than provide
	 * AttributeList with value against an AttributeList
	 * 
	 * @param outEl
	 *            Input Shipment Element
	 * @param uiContext
	 *            UI Context object
	 */
	public static void handleShipmentLineForVariationItem(Element outEl,
			SCUIContext uiContext) {
		ArrayList<Element> shipmentLineList = SCXmlUtil.getChildren(outEl,
				"ShipmentLine");
		if (!SCUIUtils.isVoid(shipmentLineList) && shipmentLineList.size() > 0) {
			Iterator<Element> shipmentItr = shipmentLineList.iterator();
			while (shipmentItr.hasNext()) {
				Element shipmentLine = shipmentItr.next();
				// Only model items, whose ClassificationCodes carry a Model value, trigger the
				// getCompleteItemList mashup.
				if (shipmentLineContainsModelItem(shipmentLine)) {
					Element completeItemListElement = getCompleteItemList(
							shipmentLine, uiContext);
					if (!SCUIUtils.isVoid(completeItemListElement)) {
						Element itemAttrList = updateShipmentLineVariationAttributes(completeItemListElement);
						if (!(SCUIUtils.isVoid(itemAttrList))) {
							// OrderLine/ItemDetails is present here because
							// shipmentLineContainsModelItem required it.
							SCXmlUtil.importElement(SCXmlUtil.getChildElement(
									SCXmlUtil.getChildElement(shipmentLine,
											"OrderLine"), "ItemDetails"),
									itemAttrList);
						}
					}
				}
			}
		}
	}

	/**
	 * This method is to check whether current shipmentline contains model item
	 * which can contain variation item attributes.
	 * 
	 * @return flag
	 */
	public static boolean shipmentLineContainsModelItem(Element shipmentLine) {
		boolean isModelItem = false;
		Element orderLineElement = SCXmlUtil.getChildElement(shipmentLine,
				"OrderLine");
		if (!SCUIUtils.isVoid(orderLineElement)) {
			Element itemDetailsElement = SCXmlUtil.getChildElement(
					orderLineElement, "ItemDetails");
			if (!SCUIUtils.isVoid(itemDetailsElement)) {
				Element classificationCodeElement = SCXmlUtil.getChildElement(
						itemDetailsElement, "ClassificationCodes");
				if (!SCUIUtils.isVoid(classificationCodeElement)) {
					if (!SCUIUtils.isVoid(classificationCodeElement
							.getAttribute("Model"))) {
						isModelItem = true;
					}
				}

			}
		}
		return isModelItem;
	}

	/**
	 * This method is to get the Item Attribute details from model item in
	 * shipmentLine.
	 * 
	 * @return completeItemListElement
	 */
	public static Element getCompleteItemList(Element shipmentLine,
			SCUIContext uiContext) {
		Element itemListOutputElement = null;
		Element itemListInputElement = SCXmlUtil.createDocument("Item")
				.getDocumentElement();
		itemListInputElement.setAttribute("ItemID",
				shipmentLine.getAttribute("ItemID"));
		itemListInputElement.setAttribute("UnitOfMeasure",
				shipmentLine.getAttribute("UnitOfMeasure"));
		Element itemAttributeGroupTypeList = SCXmlUtil.createChild(
				itemListInputElement, "ItemAttributeGroupTypeList");
		Element itemAttributeGroupType = SCXmlUtil.createChild(
				itemAttributeGroupTypeList, "ItemAttributeGroupType");
		// Only the DISTINCT_ATTRIBUTES group type is requested.
		// updateShipmentLineVariationAttributes reads Item/ItemAttributeGroupTypeList from the
		// output.
		SCXmlUtil.setAttribute(itemAttributeGroupType,
				"ItemAttributeGroupType",
				"DISTINCT_ATTRIBUTES");
		itemListOutputElement = (Element) SCUIMashupHelper.invokeMashup(
				"isf.common.getCompleteItemList",
				itemListInputElement, uiContext);
		return itemListOutputElement;
	}

	/**
	 * This method builds an AttributeList element with the name and value of
	 * each variation attribute found in the getCompleteItemList output.
	 * 
	 * @param itemDetailsElem
	 *            : getCompleteItemList output element
	 * @return AttributeList element, or null if the item has no attribute
	 *         group types
	 */
	public static Element updateShipmentLineVariationAttributes(
			Element itemDetailsElem) {
		Element eItem = SCXmlUtil.getChildElement(itemDetailsElem, "Item");
		Element eItemAttributeGroupTypeList = SCXmlUtil.getChildElement(eItem,
				"ItemAttributeGroupTypeList");
		Element attributeListElem = null;
		// Returns null when the output has no ItemAttributeGroupTypeList. A list with no
		// ItemAttribute yields an empty AttributeList.
		if (!(SCUIUtils.isVoid(eItemAttributeGroupTypeList))) {
			Iterator<Element> itrItemAttributeGroupType = SCXmlUtil
					.getChildren(eItemAttributeGroupTypeList);
			attributeListElem = SCXmlUtil.createDocument(
					"AttributeList")
					.getDocumentElement();
			while (itrItemAttributeGroupType.hasNext()) {
				Element eItemAttributeGroupType = itrItemAttributeGroupType
						.next();
				NodeList eItemAttributeList = eItemAttributeGroupType
						.getElementsByTagName("ItemAttribute");
				for (int i = 0; i < eItemAttributeList.getLength(); i++) {
					Element eItemAttribute = (Element) eItemAttributeList
							.item(i);
					Element eAttribute = SCXmlUtil.getChildElement(
							eItemAttribute,
							"Attribute");
					Element eAssignedValueList = SCXmlUtil.getChildElement(
							eItemAttribute, "AssignedValueList");
					Element eAssignedValue = SCXmlUtil.getChildElement(
							eAssignedValueList, "AssignedValue");
					Element attributeElem = SCXmlUtil
							.createDocument(
									"Attribute")
							.getDocumentElement();
					// Attribute names prefer ShortDescription and fall back to AttributeID.
					String shortDesc = eAttribute.getAttribute("ShortDescription");
					if (SCUIUtils.isVoid(shortDesc)) {
						attributeElem.setAttribute("Name",
								eAttribute.getAttribute("AttributeID"));
					} else {
						attributeElem.setAttribute("Name",
								shortDesc);
					}
					String dataType = eAttribute.getAttribute("DataType");
					String valueAttr = getValueAttrForItemAttribute(dataType);
					// Values prefer the assigned value's ShortDescription, then the typed value
					// attribute. A missing AssignedValue still yields an Attribute with an empty
					// Value, so each ItemAttribute gives exactly one Attribute.
					if (!SCUIUtils.isVoid(eAssignedValue)){
						String shortDescription =eAssignedValue.getAttribute("ShortDescription");
						if ((SCUIUtils.isVoid(shortDescription))){
							attributeElem.setAttribute("Value",
									eAssignedValue.getAttribute(valueAttr));
						}else{
							attributeElem.setAttribute("Value",
									shortDescription);
						}
					}else{
						attributeElem.setAttribute("Value","");
					}
					
					SCXmlUtil.importElement(attributeListElem, attributeElem);
				}
			}
		}
		return attributeListElem;
	}

	/**
	 * DECIMAL reads DoubleValue, INTEGER reads IntegerValue, and any other type reads Value.
	 */
	private static String getValueAttrForItemAttribute(String dataType) {
		String valueAttr = "Value";
		if (SCUtil.equals(dataType,
				"DECIMAL")) {
			valueAttr = "DoubleValue";
		} else if (SCUtil.equals(dataType,
				"INTEGER")) {
			valueAttr = "IntegerValue";
		}
		return valueAttr;
	}

	/**
	 * UnPack specific method. This method changes
	 * the IsPackProcessComplete attribute based on the previously set value.
	 * 
	 * @param shipment
	 *            input Shipment details
	 * @param uiContext
	 *            UI Context object
	 */
	public static void updateIsPackProcessCompleteFlag(Element shipment,
			SCUIContext uiContext) {

		if (SCUtil.isVoid(shipment)) {
			return;
		}

		String isPackProcessComplete = shipment
				.getAttribute("IsPackProcessComplete");

		logger.debug("IsPackProcessComplete=" + isPackProcessComplete);

		if (SCUtil.isVoid(isPackProcessComplete)) {

			return;
		}

		// Only Y, in any case, is reset to N. N or an empty flag leaves the shipment untouched.
		if ("Y".equalsIgnoreCase(isPackProcessComplete)) {

			Element changeShipmentInput = SCXmlUtil.createDocument(
					"Shipment").getDocumentElement();
			changeShipmentInput.setAttribute("ShipmentKey",
					shipment.getAttribute("ShipmentKey"));
			changeShipmentInput.setAttribute(
					"IsPackProcessComplete", "N");

			if (logger.isVerboseEnabled()) {
				logger.verbose("Input to changeShipmentInput:-"
						+ SCXmlUtil.getString(changeShipmentInput));
			}
			Element changeShipmentOutput = (Element) SCUIMashupHelper
					.invokeMashup(
							"isf.shipment.pack.unpackChangeShipmentAfterDelete",
							changeShipmentInput, uiContext);
			if (logger.isVerboseEnabled()) {
				logger.verbose("unpack_changeShipment_afterDelete Mashup returning changeShipmentStatusOutput"
						+ SCXmlUtil.getString(changeShipmentOutput));
			}
		}
	}

	/**
	 * This is a common method to update the status based on the shipment
	 * containerization flag. A Packed (1300) shipment is moved back to Being
	 * Packed (1100.70.06.70) through undo pack; for containerized flag 02 or
	 * 03 an Awaiting Pack (1100.70.06.50) shipment is moved to Being Packed
	 * through pack shipment complete.
	 * 
	 * @param shipment
	 * @param uiContext
	 * @param changeShipmentMashupId
	 */
	public static Element updateStatusAccToContainerizedFlag(Element shipment,
			SCUIContext uiContext, String changeShipmentMashupId) {
		logger.debug("Inside updateStatusAccToContainerizedFlag");
		if (SCUtil.isVoid(shipment)) {
			return null;
		}
		String containerizedFlag = shipment
				.getAttribute("ShipmentContainerizedFlag");
		String status = shipment.getAttribute("Status");
		String documentType = shipment.getAttribute("DocumentType");

		// The status may be carried on a Status child element instead of the attribute.
		if (SCUtil.isVoid(status)) {
			// Check to send the right status in change shipment call.
			Element statusChild = SCXmlUtil.getChildElement(shipment, "Status",
					true);
			status = statusChild.getAttribute("Status");
		}

		// A default mashup is used when the caller passes none.
		if (SCUtil.isVoid(changeShipmentMashupId)) {
			changeShipmentMashupId = "isf.shipment.pack.changeShipmentStatusOnUnpack";
		}

		// Setting the base drop status and Transaction ID for change shipemnt
		// call depending on the containerized flag and shipment status
		String baseDropStatus = "";
		String tranId = "";

		logger.debug("ShipmentContainerizedFlag=" + containerizedFlag
				+ " Status" + status);

		if (SCUtil.isVoid(status)) {
			return null;
		}

		// Flags 02 and 03 allow both undo pack from Packed and pack complete from Awaiting Pack.
		// Flag 01 allows only undo pack. Any other flag makes no call and returns null.
		if ("02"
				.equalsIgnoreCase(containerizedFlag)
				|| "03"
						.equalsIgnoreCase(containerizedFlag)) {
			baseDropStatus = SHIPMENT_BEING_PACKED_STATUS;

			// Statuses are matched by substring, so any status holding 1300 counts as Packed.
			if (status.contains(SHIPMENT_PACKED_STATUS)) {
				// DOM getAttribute returns an empty string for a missing attribute, so
				// documentType is not null here. Only 0006 selects the document-specific
				// transaction IDs.
				if (documentType.equals("0006")) {
					tranId = "UNDO_PACK_SHP_CMP.0006";
				} else {
					tranId = "UNDO_PACK_SHMT_COMPLETE";
				}
			} else if (status
					.contains("1100.70.06.50")) {
				if (documentType.equals("0006")) {
					tranId = "PACK_SHIPMENT_COMPLETE.0006";
				} else {
					tranId = "PACK_SHIPMENT_COMPLETE";
				}
			}
		} else if ("01"
				.equalsIgnoreCase(containerizedFlag)) {
			baseDropStatus = SHIPMENT_BEING_PACKED_STATUS;

			if (status.contains(SHIPMENT_PACKED_STATUS)) {
				if (documentType.equals("0006")) {
					tranId = "UNDO_PACK_SHP_CMP.0006";
				} else {
					tranId = "UNDO_PACK_SHMT_COMPLETE";
				}
			}
		}

		// Invoking changeShipment Api
		Element changeShipmentStatusOutput = null;
		// The mashup is called only when both a drop status and a transaction were chosen;
		// otherwise null is returned.
		if (!SCUtil.isVoid(baseDropStatus) && !SCUtil.isVoid(tranId)) {

			Element changeShipmentStatusInput = SCXmlUtil.createDocument(
					"Shipment").getDocumentElement();
			changeShipmentStatusInput.setAttribute("BaseDropStatus",
					baseDropStatus);
			changeShipmentStatusInput.setAttribute("TransactionId",
					tranId);
			changeShipmentStatusInput.setAttribute("ShipmentKey",
					shipment.getAttribute("ShipmentKey"));
			
			if (logger.isVerboseEnabled()) {
				logger.verbose("Input to changeShipmentStatus:-"
						+ SCXmlUtil.getString(changeShipmentStatusInput));
			}
			changeShipmentStatusOutput = (Element) SCUIMashupHelper
					.invokeMashup(changeShipmentMashupId,
							changeShipmentStatusInput, uiContext);
			if (logger.isVerboseEnabled()) {
				logger.verbose("UnpackDeleteContainerMashup returning changeShipmentStatusOutput"
						+ SCXmlUtil.getString(changeShipmentStatusOutput));
			}

		}
		return changeShipmentStatusOutput;
	}

	/**
	 * This method is used to append Variation item details in ShipmentLine's
	 * OrderLine Item element.
	 * 
	 * @param itemDetailsElem
	 *            : ItemDetails element of OrderLine
	 * @param uiContext
	 *            : uiContext object to invoke mashup
	 * 
	 */
	public static void appendVariationItemDetails(Element itemDetailsElem,
			SCUIContext uiContext) {
		
		Element classificatonCodesElem = SCXmlUtil.getChildElement(itemDetailsElem,"ClassificationCodes");
		String model = null;
		if(!SCUIUtils.isVoid(classificatonCodesElem)){
			model = SCXmlUtil.getAttribute(classificatonCodesElem, "Model");
		}
		// Only items with a Model classification code get the mashup call and the AttributeList.
		if (!SCUIUtils.isVoid(model)) {
			Element inputEl = SCXmlUtil.createDocument(
					"Item").getDocumentElement();
			SCXmlUtil.setAttribute(inputEl, "ItemID",
					SCXmlUtil.getAttribute(itemDetailsElem,
							"ItemID"));
			SCXmlUtil.setAttribute(inputEl,
					"UnitOfMeasure", SCXmlUtil
							.getAttribute(itemDetailsElem,
									"UnitOfMeasure"));
			Element itemAttributeGroupTypeList = SCXmlUtil.createChild(inputEl,
					"ItemAttributeGroupTypeList");
			Element itemAttributeGroupType = SCXmlUtil
					.createChild(itemAttributeGroupTypeList,
							"ItemAttributeGroupType");
			SCXmlUtil
					.setAttribute(itemAttributeGroupType,
							"ItemAttributeGroupType",
							"DISTINCT_ATTRIBUTES");
			Element getCompleteItemListOutput = (Element) SCUIMashupHelper
					.invokeMashup("isf.common.getCompleteItemList",
							inputEl, uiContext);
			Element AttributeListElem = updateShipmentLineVariationAttributes(getCompleteItemListOutput);
			if (!SCUIUtils.isVoid(AttributeListElem)) {
				SCXmlUtil.importElement(itemDetailsElem, AttributeListElem);
			}
		}
	}

	/**
	 * This method is to create a new note for the given order
	 * 
	 * @param note
	 *            to be added
	 * @param ohkey
	 *            orderHeaderKey for the note
	 * @param uiContext
	 *            object
	 */
	public static void addNoteToOrder(Element note, String ohkey,
			SCUIContext uiContext) {
		Element changeOrderInput = SCXmlUtil.createDocument(
				"Order").getDocumentElement();
		changeOrderInput.setAttribute("OrderHeaderKey", ohkey);
		YFCElement userElement = (YFCElement) uiContext.getSession()
				.getAttribute("CurrentUser");
		// The caller's note element is modified here. ContactUser comes from the session
		// CurrentUser, which must be present.
		note.setAttribute("ContactUser", userElement
				.getAttribute("Loginid"));
		Element notes = SCXmlUtil.createChild(changeOrderInput, "Notes");
		SCXmlUtil.importElement(notes, note);
		SCUIMashupHelper.invokeMashup(
				"unpack_changeOrderForNote", changeOrderInput,
				uiContext);
	}

	/**
	 * This method will update the input element's Status filter based on
	 * shipment Integration. If IsShipmentLevelIntegration is N, being packed
	 * containers are considered as well, otherwise only packed ones.
	 * 
	 * @param containerEle
	 *            : Shipment container Element
	 * @param shipmentElement
	 *            : Shipment element containing the container details
	 * @return : shipment element with input to be applied
	 */
	public static Element updateShipmentContainerListInputBasedOnShipmentIntegration(
			Element containerEle, Element shipmentElement) {

		// Only the exact value N includes Being Packed containers. A missing attribute filters on
		// Packed only.
		if (!SCUIUtils.isVoid(shipmentElement
				.getAttribute("IsShipmentLevelIntegration"))
				&& SCUIUtils.equals("N",
						shipmentElement
								.getAttribute("IsShipmentLevelIntegration"))) {
			containerEle = updateShipmentContainerListByStatus(containerEle,
					true);
		} else {
			containerEle = updateShipmentContainerListByStatus(containerEle,
					false);
		}
		return containerEle;
	}

	/**
	 * This method will update the input element's Status filter based on the
	 * manifest integration property. If the property is Y, being packed
	 * containers are considered as well, otherwise only packed ones.
	 * 
	 * @param containerEle : Shipment container Element
	 * @param uiContext : current session context
	 * 
	 * @return containerEle
	 */
	public static Element updateShipmentContainerListInputBasedOnManifestProperty(
			Element containerEle, SCUIContext uiContext) {

		Element manifestPropertyElement = (Element) SCUIMashupHelper
				.invokeMashup(
						"confirmShipment_getProperty",
						SCXmlUtil.createDocument(
								"GetProperty")
								.getDocumentElement(), uiContext);
		// Only PropertyValue Y includes Being Packed containers. A void mashup output falls back
		// to Packed only.
		if (!SCUIUtils.isVoid(manifestPropertyElement)
				&& SCUIUtils
						.equals("Y",
								manifestPropertyElement
										.getAttribute("PropertyValue"))) {

			containerEle = updateShipmentContainerListByStatus(containerEle,
					true);
		} else {

			containerEle = updateShipmentContainerListByStatus(containerEle,
					false);
		}
		return containerEle;
	}

	/**
	 * private method to update the status for container list API
	 * 
	 * @param inputEle
	 * @param considerBeingPackedStatus
	 * @return
	 */
	private static Element updateShipmentContainerListByStatus(
			Element inputEle, boolean considerBeingPackedStatus) {
		Element shipmentEle = null;

		// A null input is replaced by a new Container element, so callers must use the returned
		// element.
		if (SCUIUtils.isVoid(inputEle)) {
			inputEle = SCXmlUtil.createDocument(
					"Container").getDocumentElement();
		}
		// An existing Shipment child is reused, so filters already on it are kept.
		shipmentEle = SCXmlUtil.getChildElement(inputEle,
				"Shipment");
		if (SCUIUtils.isVoid(shipmentEle)) {
			shipmentEle = SCXmlUtil.createChild(inputEle,
					"Shipment");
		}

		// With Being Packed included, a ComplexQuery Or on Being Packed or Packed is added.
		// Otherwise the filter is the exact Status 1300.
		if (considerBeingPackedStatus) {
			// Being packed/PAcked
			SCXmlUtil.importElement(shipmentEle,
					getComplexQueryForBeingPackedStatus());
		} else {
			// packed status
			shipmentEle.setAttribute("Status",
					SHIPMENT_PACKED_STATUS);
		}
		return inputEle;
	}

	private static Element getComplexQueryForBeingPackedStatus() {
		Element compQueryEle = SCXmlUtil.createDocument(
				"ComplexQuery").getDocumentElement();
		Element orEle = SCXmlUtil.createChild(compQueryEle,
				"Or");
		Element expEle = SCXmlUtil.createDocument("Exp")
				.getDocumentElement();
		expEle.setAttribute("Name", "Status");
		expEle.setAttribute("Value",
				SHIPMENT_BEING_PACKED_STATUS);
		SCXmlUtil.importElement(orEle, expEle);
		// The same Exp element is imported into the Or twice. Its Value is switched from Being
		// Packed to Packed only after the first import, so this order decides which status each
		// imported expression holds.
		expEle.setAttribute("Value",
				SHIPMENT_PACKED_STATUS);
		SCXmlUtil.importElement(orEle, expEle);
		return compQueryEle;
	}

	/**
	 * This method is used to stamp packing instructions against shipment line
	 * element
	 * 
	 * @param eOutput
	 *            mashup output element
	 * @param shpLine
	 *            shipment line element
	 */

	public static void stampPackingInstructions(Element eOutput, Element shpLine) {

		if (!SCUIUtils.isVoid(eOutput)) {
			boolean ispackInstructionfound = false;
			Element instructionsElem = SCXmlUtil.getChildElement(shpLine,
					"Instructions");
			if (!SCUIUtils.isVoid(instructionsElem)) {
				NodeList InstructionList = instructionsElem
						.getElementsByTagName("Instruction");
				for (int j = 0; j < InstructionList.getLength(); j++) {
					Element elemInstruction = (Element) InstructionList.item(j);
					String instructionType = elemInstruction
							.getAttribute("InstructionType");
					if (!SCUIUtils.isVoid(instructionType)
							&& SCUIUtils.equals(instructionType, "PACK")) {
						Element elementInstruction = SCXmlUtil
								.getCopy(elemInstruction);
						Element instructionsElement = SCXmlUtil
								.createDocument().createElement("Instructions");
						SCXmlUtil.importElement(instructionsElement,
								elementInstruction);
						// Once a PACK instruction is found, the whole Instructions element is
						// dropped and replaced by a new one that holds only a copy of that
						// instruction. Any non-PACK siblings after it are discarded too.
						instructionsElem.getParentNode().removeChild(
								instructionsElem);
						SCXmlUtil.importElement(shpLine,
								instructionsElement);
						ispackInstructionfound = true;
						break;
					} else {
						// Non-PACK instructions ahead of the first PACK one are removed in place.
						// If no PACK instruction exists, Instructions stays on the line with every
						// child removed.
						instructionsElem.removeChild(elemInstruction);
						// the node list is live, so the next instruction now sits at index j
						j--;
					}
				}
			}
			// The item's ItemInstructionList is used only when the line's own Instructions held no
			// PACK entry.
			if (!ispackInstructionfound) {
				Element instructionListElem = null;
				Element orderLineElem = SCXmlUtil.getChildElement(shpLine,
						"OrderLine");
				if (!SCUIUtils.isVoid(orderLineElem)) {
					Element itemDetailsElem = SCXmlUtil.getChildElement(
							orderLineElem, "ItemDetails");
					if (!SCUIUtils.isVoid(itemDetailsElem)) {
						instructionListElem = SCXmlUtil.getChildElement(
								itemDetailsElem, "ItemInstructionList");
					}
					if (!SCUIUtils.isVoid(instructionListElem)) {
						NodeList InstructionList = instructionListElem
								.getElementsByTagName("ItemInstruction");
						for (int k = 0; k < InstructionList.getLength(); k++) {
							Element elemInstruction = (Element) InstructionList
									.item(k);
							String instructionType = elemInstruction
									.getAttribute("InstructionType");
							if (!SCUIUtils.isVoid(instructionType)
									&& SCUIUtils.equals(instructionType, "PACK")) {
								// The fallback writes into the Instructions element emptied above,
								// creating it when the line has none.
								// At most one Instruction, built from the first PACK
								// ItemInstruction, ends up on the line.
								Element instructionElement = SCXmlUtil
										.createChild(SCXmlUtil.getChildElement(shpLine,
												"Instructions", true),
												"Instruction");
								instructionElement
										.setAttribute(
												"InstructionText",
												elemInstruction
														.getAttribute("InstructionText"));
								instructionElement.setAttribute(
										"InstructionType",
										instructionType);
								ispackInstructionfound = true;
								break;
							}
						}
					}
				}
			}

		}
	}

	/**
	 * This method is used to stamp tracking url.
	 * 
	 * @param uiContext
	 * @param getShpContListOutput
	 */

	public static void stampTrackingURL(SCUIContext uiContext,
			Element getShpContListOutput) {
		Element invokeUEInput = SCXmlUtil.createDocument("InvokeUE")
				.getDocumentElement();
		// The first call only asks whether the user exit is implemented; without it no URLs are
		// stamped.
		invokeUEInput.setAttribute("CheckIfUserExitIsImplemented", "Y");
		Element invokeUEToCheck = (Element) SCUIMashupHelper.invokeMashup(
				"unpack_getTrackingNoFromUE", invokeUEInput, uiContext);

		if ("Y".equalsIgnoreCase(invokeUEToCheck
				.getAttribute("IsUserExitImplemented"))) {

			// The same input document is reused for the second call, now with the flag N and the
			// tracking numbers added.
			invokeUEInput.setAttribute("CheckIfUserExitIsImplemented",
					"N");
			Element xmlDataInput = SCXmlUtil.getChildElement(invokeUEInput,
					"XMLData", true);
			Element trackingNosInput = SCXmlUtil.getChildElement(xmlDataInput,
					"TrackingNumbers", true);

			NodeList containerList = getShpContListOutput
					.getElementsByTagName("Container");
			Element trackingNoElem = null;
			Element container = null;
			String trackingNo = null;
			Element shipment = SCXmlUtil.getXpathElement(
					getShpContListOutput,
					"//Containers/Container/Shipment");
			// Without a Shipment element in the output, the carrier details
			// are fetched by ShipmentKey
			if (SCUtil.isVoid(shipment)) {
				shipment = getShipmentDetailsForTracking(
						SCXmlUtil.getXpathAttribute(
								getShpContListOutput,
								"//Containers/Container/@ShipmentKey"),
						uiContext);
			}
			for (int i = 0; i < containerList.getLength(); i++) {
				container = (Element) containerList.item(i);
				trackingNo = container.getAttribute("TrackingNo");
				// Containers without a TrackingNo are neither sent nor stamped.
				if (!SCUtil.isVoid(trackingNo)) {
					trackingNoElem = SCXmlUtil.createChild(trackingNosInput,
							"TrackingNumber");
					trackingNoElem.setAttribute("TrackingNo",
							trackingNo);
					// ContainerNo is sent as RequestNo so each returned URL can be matched back to
					// its container in the XPath below.
					trackingNoElem.setAttribute("RequestNo",
							container.getAttribute("ContainerNo"));
					// One Shipment element supplies the carrier fields for every container. When
					// neither lookup finds one, the carrier attributes are omitted.
					if (!SCUtil.isVoid(shipment)) {
						trackingNoElem.setAttribute("CarrierServiceCode",
								shipment.getAttribute("CarrierServiceCode"));
						trackingNoElem.setAttribute("SCAC",
								shipment.getAttribute("SCAC"));
						trackingNoElem.setAttribute("ScacAndService",
								shipment.getAttribute("ScacAndService"));
					}
				}
			}
			Element invokeUEOutput = (Element) SCUIMashupHelper.invokeMashup(
					"unpack_getTrackingNoFromUE", invokeUEInput, uiContext);
			for (int j = 0; j < containerList.getLength(); j++) {
				container = (Element) containerList.item(j);
				trackingNo = container.getAttribute("TrackingNo");
				if (!SCUtil.isVoid(trackingNo)) {
					container
							.setAttribute(
									"TrackingURL",
									SCXmlUtil
											.getXpathAttribute(
													invokeUEOutput,
													"//InvokeUE/XMLData/TrackingNumbers/TrackingNumber[@RequestNo='"
															+ container
																	.getAttribute("ContainerNo")
															+ "']/@URL"));
				}
			}
		}
	}

	/**
	 * This method gets the shipment details used for the carrier attributes
	 * of the tracking Url.
	 * 
	 * @param shipmentKey
	 * @param uiContext
	 * @return
	 */
	private static Element getShipmentDetailsForTracking(String shipmentKey,
			SCUIContext uiContext) {

		if (SCUtil.isVoid(shipmentKey)) {
			return null;
		}

		Element getShipmentDetailsInput = SCXmlUtil.createDocument(
				"Shipment").getDocumentElement();
		getShipmentDetailsInput.setAttribute("ShipmentKey",
				shipmentKey);

		Element getShipmentDetailsOutput = (Element) SCUIMashupHelper
				.invokeMashup("trackingNo_getShipmentDetails",
						getShipmentDetailsInput, uiContext);

		return getShipmentDetailsOutput;
	}

	/**
	 * This method stamps the next task available for the shipment under
	 * UINextTask, based on its delivery method, status and the user's
	 * permissions.
	 * 
	 * @param shipment
	 * @param uiContext
	 */
	public static void setNextActionForShipment(Element shipment,
			SCUIContext uiContext) {

		Element uiNextTask = SCXmlUtil.getChildElement(shipment, "UINextTask",
				true);
		Element tasks = SCXmlUtil.getChildElement(uiNextTask, "TaskList", true);

		String delvMethod = SCXmlUtil.getAttribute(shipment,
				"DeliveryMethod");
		// The Status child takes precedence; the Status attribute is read only when the child
		// gives nothing.
		String status = SCXmlUtil.getXpathAttribute(shipment, "Status/@Status");

		// Fall back to the Status attribute
		if (SCUIUtils.isVoid(status)) {
			status = SCXmlUtil.getAttribute(shipment, "Status");
		}

		String shipContext = "Ship";
		// PICK delivery always gets the Pick context. Otherwise a status holding Awaiting Pack
		// or Being Packed gives Pack, and everything else gives Ship.
		if (SCUIUtils.equals(delvMethod, "PICK")) {
			shipContext = "Pick";
		} else if (!SCUIUtils.isVoid(status)
				&& (status.contains("1100.70.06.50")
				|| status.contains(SHIPMENT_BEING_PACKED_STATUS))) {
			shipContext = "Pack";
		}
		SCXmlUtil.setAttribute(uiNextTask, "ShipmentContext",
				shipContext);

		boolean brpPickPermission = SCUIAuthorizationHelper.hasPermission(uiContext,
				"ISF000001");
		boolean brpShipPermission = SCUIAuthorizationHelper.hasPermission(uiContext,
				"ISF000002");
		boolean packPermission = SCUIAuthorizationHelper.hasPermission(uiContext,
				"WSC000019");
		boolean customerPickupPermission = SCUIAuthorizationHelper
				.hasPermission(uiContext, "WSC000001");

		// setting the Pick Shipments task according to shipment status
		if (SCUIUtils.equals(shipContext,
				"Pick")) {

			if (!SCUIUtils.isVoid(status)
					&& status.contains("1100.70.06.10")
					&& brpPickPermission) {

				// At most one Task is added per call. A status without the matching permission
				// adds none.
				Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId",
						"TASK_BRP_Pick_Start");
			} else if (!SCUIUtils.isVoid(status)
					&& status.contains("1100.70.06.20")
					&& brpPickPermission) {

				Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId",
						"TASK_BRP_Pick_Continue");
			} else if (!SCUIUtils.isVoid(status)
					&& status.contains("1100.70.06.30")
					&& customerPickupPermission) {

				Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId",
						"TASK_CustomerPickup");
			}
		}

		else if (SCUIUtils.equals(shipContext, "Ship")) {

			if (!SCUIUtils.isVoid(status)
					&& status.contains("1100.70.06.10")
					&& brpShipPermission) {

				Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId",
						"TASK_BRP_Ship_Start");
			} else if (!SCUIUtils.isVoid(status)
					&& status.contains("1100.70.06.20")
					&& brpShipPermission) {

				Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId",
						"TASK_BRP_Ship_Continue");
			}
		}

		else if (SCUIUtils.equals(shipContext, "Pack")) {

			if (!SCUIUtils.isVoid(status)
					&& status.contains("1100.70.06.50")
					&& packPermission) {

				Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId",
						"TASK_PACK_Start");
			} else if (!SCUIUtils.isVoid(status)
					&& status.contains(SHIPMENT_BEING_PACKED_STATUS)
					&& packPermission) {

				Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId",
						"TASK_PACK_Continue");
			}
		}
	}

	/**
	 * This method is to return the order number to be displayed on the UI.
	 * Display order number will be single, if at atime only 1 valid order
	 * exists else MULTIPLE in case of bundles.
	 * 
	 * @param orderNo
	 *            Primary document number
	 * @param oldSep
	 *            + or -, the order number separator
	 * @param newSep
	 *            - combinedOrderNumber will be separated by -(hyphen)
	 * @param displayMultiple
	 *            whether following check has to be performed or not
	 * @return
	 */
	public static String getDisplayOrderNo(String orderNo, String oldSep,
			String newSep, boolean displayMultiple) {
		// An empty or null orderNo yields the empty string.
		String displayOrderNo = "";

		if (!SCUIUtils.isVoid(orderNo)) {
			// The separator is quoted because split takes a regex and "+" is a regex
			// metacharacter. For example, "A+B" with oldSep "+" gives two parts. Trailing empty
			// pieces are dropped by split, so "A+" counts as one order and is returned unchanged.
			String[] orderNoArray = orderNo.split(Pattern.quote(oldSep));

			// Always returning actualOrderNo for single order, irespective of
			// showMultiple flag.
			if (orderNoArray.length == 1) {
				displayOrderNo = orderNo;
			}

			else if (orderNoArray.length > 1 && displayMultiple) {
				// With two or more parts, displayMultiple gives the fixed text MULTIPLE. Otherwise
				// "A+B" becomes "A-B" with newSep "-".
				displayOrderNo = "MULTIPLE";
			} else {
				displayOrderNo = orderNo.replace(oldSep, newSep);
			}
		}

		return displayOrderNo;
	}

	/**
	 * This method is used to stamp Variation against each Item
	 * 
	 * @param eItemList
	 *            the List/Item Details Output
	 * @param uiContext
	 */
	public static void stampAdditionalAttributesOnItems(Element eItemList,
			SCUIContext uiContext) {
		if (!SCUIUtils.isVoid(eItemList)) {
			ArrayList<Element> itemList = SCXmlUtil.getChildren(eItemList,
					"Item");
			if (!SCUIUtils.isVoid(itemList) && itemList.size() > 0) {
				Iterator<Element> itemItr = itemList.iterator();
				while (itemItr.hasNext()) {
					Element item = itemItr.next();
					stampVariationOnItem(item, uiContext);
				}
			}
		}
	}

	/**
	 * This method is used to stamp Image URL and Variation against
	 * ShipmentLines and also update TotalQuantity over ShipmentLines
	 * 
	 * @param shipmentLines
	 *            the ShipmentLines element
	 * @param uiContext
	 */
	public static void stampAdditionalAttributesOnLines(Element shipmentLines,
			SCUIContext uiContext) {
		if (!SCUIUtils.isVoid(shipmentLines)) {
			ArrayList<Element> shipmentLineList = SCXmlUtil.getChildren(
					shipmentLines, "ShipmentLine");
			if (!SCUIUtils.isVoid(shipmentLineList)
					&& shipmentLineList.size() > 0) {
				Iterator<Element> shipmentItr = shipmentLineList.iterator();
				while (shipmentItr.hasNext()) {
					Element shipmentLine = shipmentItr.next();
					// Each line gets its image URL and variation and adds to the TotalQuantity on
					// the ShipmentLines parent.
					stampImageUrlOnLine(shipmentLine);
					stampVariationOnLine(shipmentLine, uiContext);
					updateTotalQty(shipmentLines, shipmentLine, uiContext);
				}
			}
		}
	}

	/*
	 * This method is stamp ImageUrl to ShipmentLine as same as OrderLine
	 * 
	 * @param ShipmentLine
	 */
	public static void stampImageUrlOnLine(Element shipmentLine) {
		if (!SCUIUtils.isVoid(shipmentLine)) {
			Element orderLine = SCXmlUtil.getChildElement(shipmentLine,
					"OrderLine");
			if (!SCUIUtils.isVoid(orderLine)
					&& !SCUIUtils.isVoid(SCXmlUtil.getChildElement(orderLine,
							"ItemDetails"))) {
				Element itemDetails = SCXmlUtil.getChildElement(orderLine,
						"ItemDetails");
				String imgeUrl = ISFMashupUtils.getItemImageUrl(SCXmlUtil
						.getChildElement(itemDetails, "PrimaryInformation"));
				// ImageURL is left as it was when no URL is found.
				if (!SCUIUtils.isVoid(imgeUrl)) {
					SCXmlUtil.setAttribute(shipmentLine, "ImageURL", imgeUrl);
				}
			}
		}
	}

	/*
	 * This method is used to stampVariation on Item Element
	 * 
	 * @param eItem
	 */
	public static void stampVariationOnItem(Element eItem,
			SCUIContext uiContext) {
		if (!SCUIUtils.isVoid(eItem)) {
			String variation = getVariationForItem(eItem, uiContext);
			SCXmlUtil.setAttribute(eItem, "Variation", variation);
		}
	}

	/*
	 * This method is used to stampVariation on ShipmentLine Element
	 * 
	 * @param shipmentLine
	 */
	public static void stampVariationOnLine(Element shipmentLine,
			SCUIContext uiContext) {
		if (!SCUIUtils.isVoid(shipmentLine)) {
			String variation = getVariationForLine(shipmentLine, uiContext);
			SCXmlUtil.setAttribute(shipmentLine, "Variation", variation);
		}
	}

	/*
	 * This method is used to in order to get variation for the given Item
	 * Element.
	 * 
	 * @param Item Details Element
	 * @return Variation String
	 */
	public static String getVariationForItem(Element eItemDetails,
			SCUIContext uiContext) {
		String variation = "";

		if (!SCUIUtils.isVoid(eItemDetails)) {
			Element attributeListElem = SCXmlUtil.getChildElement(
					eItemDetails, "AttributeList");
			if (!SCUIUtils.isVoid(attributeListElem)) {
				// getElementsByTagName collects Attribute descendants at any depth, in document
				// order.
				NodeList attributeList = attributeListElem
						.getElementsByTagName("Attribute");

				int count = attributeList.getLength();

				for (int i = 0; i < count; i++) {
					Element attributeElem = (Element) attributeList.item(i);
					String attributeVal = SCXmlUtil.getAttribute(attributeElem,
							"Value");
					if (SCUIUtils.isVoid(attributeVal)) {
						attributeVal = SCUILocalizationHelper.getString(
								uiContext, "None");
					}
					if (i == 0) {
						variation = attributeVal;
					} else {
						// Values Red, empty and L join as "Red | None | L" when PipeSymbol is
						// localized as "|". Empty values become the localized None.
						variation = variation
								+ " "
								+ SCUILocalizationHelper.getString(uiContext,
										"PipeSymbol") + " " + attributeVal;
					}
				}
			}
			// Variation is stamped on the element even without an AttributeList, as an empty
			// string.
			SCXmlUtil.setAttribute(eItemDetails, "Variation", variation);
		}
		return variation;
	}

	/**
	 * This method is used to build the variation string from the item
	 * attribute values in the getCompleteItemList output.
	 * 
	 * @param itemDetailsElem
	 *            : getCompleteItemList output element
	 * @param uiContext
	 *            : uiContext for localized strings
	 * @return Variation String
	 */
	public static String getItemVariationAttributes(Element itemDetailsElem,
			SCUIContext uiContext) {
		String variation = "";
		Element eItem = SCXmlUtil.getChildElement(itemDetailsElem,
				"Item");
		Element eItemAttributeGroupTypeList = SCXmlUtil.getChildElement(eItem,
				"ItemAttributeGroupTypeList");

		if (!(SCUIUtils.isVoid(eItemAttributeGroupTypeList))) {
			Iterator<Element> itrItemAttributeGroupType = SCXmlUtil
					.getChildren(eItemAttributeGroupTypeList);
			while (itrItemAttributeGroupType.hasNext()) {
				Element eItemAttributeGroupType = itrItemAttributeGroupType
						.next();
				NodeList eItemAttributeList = eItemAttributeGroupType
						.getElementsByTagName("ItemAttribute");
				// A separator is added between attribute groups only when some text has
				// already been built.
				if (!SCUIUtils.isVoid(variation)) {
					variation = variation + " "
							+ SCUILocalizationHelper.getString(uiContext, "PipeSymbol") + " ";
				}
				for (int i = 0; i < eItemAttributeList.getLength(); i++) {
					Element eItemAttribute = (Element) eItemAttributeList
							.item(i);
					Element eAttribute = SCXmlUtil.getChildElement(
							eItemAttribute,
							"Attribute");
					Element eAssignedValueList = SCXmlUtil.getChildElement(
							eItemAttribute, "AssignedValueList");
					Element eAssignedValue = SCXmlUtil.getChildElement(
							eAssignedValueList, "AssignedValue");
					Element attributeElem = SCXmlUtil
							.createDocument(
									"Attribute")
							.getDocumentElement();
					String shortDesc = eAttribute.getAttribute("ShortDescription");
					if (SCUIUtils.isVoid(shortDesc)) {
						attributeElem.setAttribute("Name",
								eAttribute.getAttribute("AttributeID"));
					} else {
						attributeElem.setAttribute("Name",
								shortDesc);
					}
					String dataType = eAttribute.getAttribute("DataType");
					String valueAttr = getValueAttrForItemAttribute(dataType);
					
					if (!SCUIUtils.isVoid(eAssignedValue)){
						String shortDescription =eAssignedValue.getAttribute("ShortDescription");
						if ((SCUIUtils.isVoid(shortDescription))){
							attributeElem.setAttribute("Value",
									eAssignedValue.getAttribute(valueAttr));
						}else{
							attributeElem.setAttribute("Value",
									shortDescription);
						}
					}else{
						attributeElem.setAttribute("Value","");
					}
						
					
					String variations;
					if (!SCUIUtils.isVoid(eAssignedValue)){
						String shortDescription =eAssignedValue.getAttribute("ShortDescription");
						if ((SCUIUtils.isVoid(shortDescription))){
							variations = eAssignedValue.getAttribute(valueAttr);
						}else{
							variations = shortDescription;
						}
					}else{
						variations = "";
					}
					// "".contains(x) is true only when x is the empty string, so an empty value is
					// replaced by the localized None text.
					if ("".contains(variations)) {
						variations = SCUILocalizationHelper.getString(uiContext,
								"None");
					}

					if (i < eItemAttributeList.getLength() - 1) {						
						variation = variation + variations + " "
								+ SCUILocalizationHelper.getString(uiContext, "PipeSymbol")
								+ " ";
					} else {
						variation = variation + variations;
					}
				}
			}
		}
		return variation;
	}

	/*
	 * This method is used to in order to get variation for the given
	 * ShipmentLine Element.
	 * 
	 * @param Item Details Element
	 * @return Variation String
	 */
	private static String getVariationForLine(Element shipmentLine,
			SCUIContext uiContext) {
		String variation = "";
		Element orderLine = SCXmlUtil.getChildElement(shipmentLine, "OrderLine");
		if (!SCUIUtils.isVoid(orderLine)
				&& !SCUIUtils.isVoid(SCXmlUtil.getChildElement(orderLine,
						"ItemDetails"))) {
			variation = getVariationForItem(SCXmlUtil.getChildElement(
					orderLine, "ItemDetails"), uiContext);
		}
		return variation;
	}

	/**
	 * This method is to total Quantity over all the ShipmentLines
	 * 
	 * @param shipmentLines
	 * @param shipmentLine
	 */
	private static void updateTotalQty(Element shipmentLines,
			Element shipmentLine, SCUIContext uiContext) {

		if (!SCUIUtils.isVoid(shipmentLine)) {
			double lineQty = SCXmlUtil.getDoubleAttribute(shipmentLine,
					"Quantity");
			// The running total lives on the TotalQuantity attribute and is never reset here. Each
			// line is added to whatever the attribute held before.
			double totalQty = SCXmlUtil.getDoubleAttribute(shipmentLines,
					"TotalQuantity") + lineQty;
			Double totalQuantity = new Double(totalQty);

			// Whole totals are written as integers and fractional ones as doubles. For example, 2
			// + 3 stores 5, while 2 + 1.5 stores 3.5.
			if (totalQuantity.intValue() == totalQty) {
				SCXmlUtil.setAttribute(shipmentLines,
						"TotalQuantity",
						totalQuantity.intValue());
			} else {
				SCXmlUtil.setAttribute(shipmentLines,
						"TotalQuantity",
						totalQuantity.doubleValue());
			}

		}
	}

	/**
	 * This method will update Shipment ExpectedShipmentDate to next day of
	 * current Date
	 * 
	 * @param eShipmentContainer
	 */
	public static void stampNextDayAsExpectedShipmentDate(
			Element eShipmentContainer) {
		if (!SCUIUtils.isVoid(eShipmentContainer)
				&& !SCUIUtils.isVoid(SCXmlUtil.getChildElement(
						eShipmentContainer,
						"Shipment"))) {
			Element eShipment = SCXmlUtil.getChildElement(eShipmentContainer,
					"Shipment");
			// The date is tomorrow relative to the current date, formatted as yyyy-MM-dd with no
			// time part. A call on the 10th stamps the 11th.
			eShipment.setAttribute("ExpectedShipmentDate", YFCDateUtils
					.getNewDate(new YFCDate(), 1).getString("yyyy-MM-dd"));
		}
	}

	/*
	 * @param Shipment Details Element : This element has to have ShipmentKey
	 * and AllowedTransactions
	 * @param ActionInContext
	 */
	public static Element validateShipment(Element outEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext,
			String actionInContext) {

		// An action other than Pack, Unpack, BackroomPick or CustomerPick matches no transaction
		// and ends in an InvalidTransactionAllowed_ error.
		boolean isTransactionAllowed = false;
		String currentShipNode = (String) uiContext.getSession().getAttribute(
				"CurrentShipNode");
		String shipNode = outEl.getAttribute("ShipNode");

		String documentType = SCXmlUtil.getAttribute(outEl, "DocumentType");

		// Problems are reported by appending this Error element to outEl, not by throwing. Callers
		// must look for it in the returned element.
		Element errorElem = SCXmlUtil.createDocument("Error")
				.getDocumentElement();

		// The session must hold CurrentShipNode. A shipment of another ship node gets an
		// InvalidShipmentShipNode error, and no further checks run.
		if (currentShipNode.equals(shipNode)) {
			String tranid = null;
			Element eAllowedTransactions = SCXmlUtil.getChildElement(outEl,
					"AllowedTransactions");
			Iterator<Element> itrTransaction = SCXmlUtil
					.getChildren(eAllowedTransactions);
			while (itrTransaction.hasNext()) {
				Element eTransaction = itrTransaction.next();
				tranid = SCXmlUtil
						.getAttribute(eTransaction,
								"Tranid");
				if (SCUIUtils.equals(actionInContext, "Pack")) {
					// Prefix matching lets one action accept document-type variants such as
					// PACK_SHIPMENT_COMPLETE.0006.
					if (tranid.startsWith("PACK_SHIPMENT_COMPLETE")) {
						isTransactionAllowed = true;
						break;
					}
				} else if (SCUIUtils.equals(actionInContext,
						"Unpack")) {
					if (tranid.startsWith("UNDO_PACK_SHMT_COMPLETE")
							|| tranid
									.startsWith("UNDO_PACK_SHP_CMP")) {
						isTransactionAllowed = true;
						break;
					}
				} else if (SCUIUtils.equals(actionInContext,
						"BackroomPick")) {
					if (tranid.startsWith("YCD_BACKROOM_PICK")) {
						isTransactionAllowed = true;
						break;
					}
				} else if (SCUIUtils.equals(actionInContext,
						"CustomerPick")) {
					if (tranid.startsWith("CONFIRM_SHIPMENT")) {
						isTransactionAllowed = true;
						break;
					}
				}
			}
			// AllowedTransactions is removed from the returned shipment once checked, whatever the
			// result. This branch requires the element to be present.
			eAllowedTransactions.getParentNode().removeChild(
					eAllowedTransactions);

			if (isTransactionAllowed) {
				YFCElement userElement = (YFCElement) uiContext.getSession()
						.getAttribute("CurrentUser");
				String loginId = userElement.getAttribute("Loginid");
				String assignedToUserId = SCXmlUtil.getAttribute(outEl,
						"AssignedToUserId");
				String status = SCXmlUtil.getAttribute(outEl,
						"Status");
				String deliveryMethod = SCXmlUtil.getAttribute(outEl,
						"DeliveryMethod");

				boolean isPermissionAllowed = true;
				if (SCUIUtils.equals(actionInContext, "Pack")) {
					// Pack needs ISF000026 for document type 0006 and ISF000025 for 0001. Any
					// other document type is refused.
					if (!(("0006".equals(documentType) && SCUIAuthorizationHelper
							.hasPermission(uiContext,
									"ISF000026")) || (("0001"
							.equals(documentType) && SCUIAuthorizationHelper
							.hasPermission(uiContext,
									"ISF000025"))))) {
						isPermissionAllowed = false;
					}

				}

				if (isPermissionAllowed) {
					if (!SCUIUtils.isVoid(assignedToUserId)) {
						if (!SCUIUtils.equals(loginId, assignedToUserId)) {
							// A shipment assigned to another user is taken over only while its
							// status contains 1100.70.06.50 or 1100.70.06.10, and only for Pack or
							// CustomerPick.
							if (status
									.contains("1100.70.06.50")
									|| status
											.contains("1100.70.06.10")) {
								if (SCUIUtils.equals(actionInContext,
										"Pack")
										|| SCUIUtils.equals(actionInContext,
												"CustomerPick")) {
									Element changeShipmentInput = SCXmlUtil
											.createDocument(
													"Shipment")
											.getDocumentElement();
									changeShipmentInput
											.setAttribute(
													"AssignedToUserId",
													loginId);
									changeShipmentInput
											.setAttribute(
													"ShipmentKey",
													outEl.getAttribute("ShipmentKey"));
									SCUIMashupHelper
											.invokeMashup(
													"isf.shipment.common.changeShipment",
													changeShipmentInput, uiContext);
								}
							} else {// Shipment is already being processed by another user
								// Unpack never reports a different assignee.
								if (!SCUIUtils.equals(actionInContext,
										"Unpack")) {
									SCXmlUtil
											.setAttribute(errorElem,
													"Action",
													actionInContext);
									SCXmlUtil
											.setAttribute(
													errorElem,
													"ErrorDescription",
													"AssignedToUserIsDifferent");
									SCXmlUtil
											.importElement(outEl,
													errorElem);
								}
							}
						}
					} else {
						// An unassigned shipment is claimed for the current login on Pack or
						// CustomerPick. Other actions leave it unassigned.
						if (SCUIUtils.equals(actionInContext,
								"Pack")
								|| SCUIUtils.equals(actionInContext,
										"CustomerPick")) {
							Element changeShipmentInput = SCXmlUtil
									.createDocument(
											"Shipment")
									.getDocumentElement();
							changeShipmentInput.setAttribute(
									"AssignedToUserId",
									loginId);
							changeShipmentInput.setAttribute(
									"ShipmentKey",
									outEl.getAttribute("ShipmentKey"));
							SCUIMashupHelper.invokeMashup(
									"isf.shipment.common.changeShipment",
									changeShipmentInput, uiContext);
						}
					}
				} else {
					SCXmlUtil.setAttribute(errorElem,
							"Action", actionInContext);
					SCXmlUtil.setAttribute(errorElem,
							"ErrorDescription",
							"InvalidPermission_"
									+ actionInContext);
					SCXmlUtil.importElement(outEl, errorElem);
				}
			} else {
				SCXmlUtil.setAttribute(errorElem,
						"Action", actionInContext);
				SCXmlUtil
						.setAttribute(
								errorElem,
								"ErrorDescription",
								"InvalidTransactionAllowed_"
										+ actionInContext);
				SCXmlUtil.importElement(outEl, errorElem);
			}
		} else {
			SCXmlUtil.setAttribute(errorElem, "Action",
					actionInContext);
			SCXmlUtil
					.setAttribute(errorElem,
							"ErrorDescription",
							"InvalidShipmentShipNode");
			SCXmlUtil.importElement(outEl, errorElem);
		}
		return outEl;
	}

	/**
	 * Stamps IsOverdue, TimeRemaining, ImageUrl, ImageAltText and SLACssClass on the shipment. The
	 * values come from its ExpectedShipmentDate and the SLA common codes of its delivery method.
	 */
	public static void stampSLAAttributesOnShipment(Element eShipment,
			SCUIContext uiContext) {
		Element commonCodeSLAList = null;

		String expectedShipmentDate = eShipment
				.getAttribute("ExpectedShipmentDate");
		String deliveryMethod = eShipment
				.getAttribute("DeliveryMethod");

		// get the SLA parameters from database
		commonCodeSLAList = getSLACommonCodeListByDeliveryMethod(
				deliveryMethod, uiContext);

		// Nothing is stamped without an ExpectedShipmentDate, although the common code list has
		// already been fetched above.
		if (!SCUIUtils.isVoid(expectedShipmentDate)) {
			// Calculate due in time
			long currentTimeMillis = System.currentTimeMillis();
			int minutesRemaining = ISFMashupUtils.calculateRemainingMinutes(
					currentTimeMillis, expectedShipmentDate);
			// Format Due in time
			String formattedDueInTime = ISFMashupUtils.getFormattedTime(
					minutesRemaining, uiContext);
			// Get image attributes
			String[] imageAttributes = getSLAImageAttributesArray(
					commonCodeSLAList, minutesRemaining);
			// if overdue stamp with Overdue string else
			// stamp with due in times
			if (formattedDueInTime.equals("Overdue")) {
				// The check above compares against the unlocalized literal Overdue. The text is
				// localized only afterwards, so these two steps cannot swap. Overdue shipments get
				// a fixed icon and ignore the matched SLA image attributes.
				formattedDueInTime = SCUILocalizationHelper.getString(
						uiContext, "Overdue");
				eShipment.setAttribute("IsOverdue", "true");
				eShipment
						.setAttribute("ImageAltText", formattedDueInTime);
				eShipment
						.setAttribute("ImageUrl",
								"isf/resources/css/icons/images/timeOverdue.png");

			} else {

				eShipment.setAttribute("IsOverdue", "false");

				// The short description is a key looked up through getDBString; a void key is
				// written as it is.
				if (!SCUtil.isVoid(imageAttributes[0])) {
					eShipment.setAttribute("ImageAltText",
							SCUILocalizationHelper.getDBString(uiContext,
									imageAttributes[0]));
				} else {
					eShipment.setAttribute("ImageAltText",
							imageAttributes[0]);
				}
				eShipment.setAttribute("ImageUrl", imageAttributes[1]);
			}

			// set cssClass on image
			String codeName = imageAttributes[2];
			String cssClass = "";
			if (!SCUIUtils.isVoid(codeName)) {
				// The CSS class is the lowercased CodeName, so CodeName RED gives the class red.
				// With no matching code, no class is stamped.
				cssClass = codeName.toLowerCase();
				eShipment.setAttribute("SLACssClass", cssClass);
			}

			// stamp the remaining time as `Overdue`string or minutes
			eShipment
					.setAttribute("TimeRemaining", formattedDueInTime);
		}
	}

	/*
	 * @param deliveryMethod : the deliveryMethod whose SLA is required.
	 * @return CommonCodeList containing SLA code and image image properties
	 */
	public static Element getSLACommonCodeListByDeliveryMethod(
			String deliveryMethod, SCUIContext uiContext) {
		// Only delivery method PICK uses YCD_TIME_RMN_THRSH. Any other value, null included, uses
		// YCD_TIME_RMN_SFS.
		String codeType = "PICK".equals(deliveryMethod) ? "YCD_TIME_RMN_THRSH"
				: "YCD_TIME_RMN_SFS";
		Element commonCodeInputElement = SCXmlUtil.createDocument(
				"CommonCode").getDocumentElement();
		commonCodeInputElement.setAttribute("CodeType",
				codeType);

		return ISFShipmentUtils.getCommonCodeSLAListByCodeType(uiContext,
				commonCodeInputElement);
	}

	/*
	 * @param commonCodeInputElement : CommonCode input with the CodeType set.
	 * @return CommonCodeList containing SLA code and image image properties
	 */
	public static Element getCommonCodeSLAListByCodeType(SCUIContext uiContext,
			Element commonCodeInputElement) {
		Element commonCodeSLAList;
		try {
			commonCodeSLAList = (Element) SCUIMashupHelper.invokeMashup(
					"isf.shipment.common.getCommonCodeListForDueInThresholds",
					commonCodeInputElement, uiContext);
		} catch (APIManager.XMLExceptionWrapper e) {
			throw e;
		}

		return commonCodeSLAList;
	}

	/*
	 * @param commonCodeSLAList : the commoncodelist output element
	 * 
	 * @param int remainingMinutes : in int type
	 * @return String[] of sla parameters corresponding to the matched
	 * commoncode element
	 */
	public static String[] getSLAImageAttributesArray(
			Element commonCodeSLAList, int remainingMinutes) {
		// Slot 0 holds the alt text key, slot 1 the image URL and slot 2 the code name used for
		// the CSS class.
		String[] imageAttributes = new String[3];
		List<Element> commonCodes = SCXmlUtil
				.getChildrenList(commonCodeSLAList);
		if (commonCodes != null && commonCodes.size() > 0) {
			for (Iterator iterator = commonCodes.iterator(); iterator.hasNext();) {
				Element commonCode = (Element) iterator.next();

				// CodeValue must be a numeric string; Long.valueOf throws NumberFormatException on
				// an empty or non-numeric value.
				long codeValue = Long.valueOf(commonCode
						.getAttribute("CodeValue"));
				// The first code whose CodeValue is at or above the remaining minutes wins, so the
				// result depends on the order of the list. With codes 60 then 240, 30 minutes
				// picks the first and 100 picks the second. 300 matches none, and all three
				// entries stay null.
				if (remainingMinutes <= codeValue) {

					imageAttributes[0] = commonCode
							.getAttribute("CodeShortDescription");
					imageAttributes[1] = commonCode
							.getAttribute("CodeLongDescription");
					imageAttributes[2] = commonCode
							.getAttribute("CodeName");
					break;
				}
			}
		}

		return imageAttributes;

	}

	/**
	 * This method checks whether all lines of the shipment are shorted, based
	 * on the shipment line count returned by the mashup.
	 */
	public static boolean isAllShipmentLinesShorted(String shipmentKey,
			SCUIContext uiContext) {
		boolean allLinesShorted = false;

		Element eShipmentLineInput = SCXmlUtil.createDocument(
				"ShipmentLine").getDocumentElement();
		eShipmentLineInput.setAttribute("ShipmentKey", shipmentKey);

		Element eShipmentLineList = (Element) SCUIMashupHelper.invokeMashup(
				"isf.backroompick.pick-order.getCompletelyShortedShipmentLineListCount",
				eShipmentLineInput, uiContext);
		// This is a string comparison, true only when TotalNumberOfRecords is exactly "0". A
		// missing attribute gives false.
		if (SCUIUtils.equals("0",
				eShipmentLineList
						.getAttribute("TotalNumberOfRecords"))) {
			allLinesShorted = true;
		}

		return allLinesShorted;
	}

	/**
	 * This method is used to Cancel Shipement when called with a ShipmentKey
	 * 
	 * @param uiContext
	 * @param shipmentKey
	 * @return
	 */
	public static Element cancelShipment(String shipmentKey,
			SCUIContext uiContext) {
		Element eShipment = SCXmlUtil.createDocument(
				"Shipment").getDocumentElement();
		eShipment.setAttribute("ShipmentKey", shipmentKey);
		return (Element) SCUIMashupHelper.invokeMashup(
				"isf.backroompick.pick-order.cancelShipment", eShipment, uiContext);
	}

	/**
	 * This method will get the Shipments for an order, which is a raw document
	 * 
	 * @param uiContext
	 * @orderNo
	 * @return
	 */
	public static Element getOutboundShipmentsForOrderNumber(
			SCUIContext uiContext, String orderNo) {
		// Input : getShipmentList
		// <Shipment><ShipmentLines><ShipmentLine OrderNo=""/></ShipmentLines></Shipment>
		Element eShipment = SCXmlUtil.createDocument(
				"Shipment").getDocumentElement();
		Element eShipmentLine = SCXmlUtil.createChild(SCXmlUtil.createChild(
				eShipment, "ShipmentLines"),
				"ShipmentLine");
		eShipmentLine.setAttribute("OrderNo", orderNo);
		// call getShipmentList
		Element outboundShipments = (Element) SCUIMashupHelper.invokeMashup(
				"isf.shipment.common.getOutboundShipmentList", eShipment,
				uiContext);
		return outboundShipments;

	}

	/**
	 * This method will close all the manifests a call to closeManifest
	 * 
	 * @param uiContext
	 * @outEl
	 * @return  
	 */
	public static Element closeManifestUtil(Element outEl, SCUIContext uiContext) {
			Element outputXml = null;
			outputXml = callCloseManifest(outEl, uiContext);
			return outputXml;
		}

	private static Element callCloseManifest(Element outEl, SCUIContext uiContext) {
	
		// DistinctManifestList must be present with a numeric TotalNumberOfRecords. A missing list
		// or a non-numeric count throws before any mashup is called.
		Element outputXml = null;
		/*ManifestEle is an empty element input expected by closeManifest mashup */	
		Element ManifestEleInput = SCXmlUtil.createDocument("Manifest").getDocumentElement();
		/* The outEl that is passed on to the utility has the list of ALL the manifest Elements*/
		Element manifestListElement = SCXmlUtil.getChildElement(outEl, "DistinctManifestList");
		/*The element also has the total number of manifests that need to be closed*/
		int numOfRecs= Integer.valueOf(manifestListElement.getAttribute("TotalNumberOfRecords"));
		/*If there are any manifests that need to be closed -  iterate throygh it & pass them*/
		if (numOfRecs>0)
		{
			NodeList manifestListNode = manifestListElement.getChildNodes();
			try {
				// Each child of DistinctManifestList is closed by its own mashup call. The single
				// input element is reused, with ManifestKey overwritten each time.
				for (int i=0 ; i<manifestListNode.getLength(); i++){
					Element manifest = (Element) manifestListNode.item(i);
					/* Only the ManifestKey is set on the 'Manifest' input element
					 * that closeManifest expects*/
					ManifestEleInput.setAttribute("ManifestKey", manifest.getAttribute("ManifestKey"));
					outputXml= (Element) SCUIMashupHelper.invokeMashup("isf.shipment.ship-packages.closeManifest", ManifestEleInput, uiContext);			
					}
				}
			catch(Exception e){
				throw e;
			}
			}
	
		// Only the output of the last closeManifest call is returned, or null when the count is
		// zero.
		return outputXml;
		}
}
