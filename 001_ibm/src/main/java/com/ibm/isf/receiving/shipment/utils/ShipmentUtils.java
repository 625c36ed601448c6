package com.ibm.isf.receiving.shipment.utils;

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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class has all the convenience methods that are used by isf shipment
 * module JAVA classes
 * 
 */
public class ShipmentUtils {
	private static YFCLogCategory logger = YFCLogCategory
			.instance(ShipmentUtils.class.getName());
	/**
	 * Used as an exact Status value in container list queries but matched by substring in shipment
	 * status checks, so any status containing 1300 counts as packed there.
	 */
	private static final String SHIPMENT_PACKED_STATUS = "1300";
	private static final String SHIPMENT_BEING_PACKED_STATUS = "1100.70.06.70";

	/**
	 * This method will take the input element holding shipment lines and do
	 * the necessary stamps and rearanges to support the variation item
	 * 
	 * @param outEl
	 *            : Element holding the ShipmentLine children
	 */
	public static void handleShipmentLineForVariationItem(Element outEl,
			SCUIContext uiContext) {

		ArrayList<Element> shipmentLineList = SCXmlUtil.getChildren(outEl,
				"ShipmentLine");

		if (!SCUIUtils.isVoid(shipmentLineList)
				&& (shipmentLineList.size() > 0)) {
			Iterator<Element> shipmentItr = shipmentLineList.iterator();
			while (shipmentItr.hasNext()) {
				Element shipmentLine = (Element) shipmentItr.next();

				// Only model lines get a getCompleteItemList call, one mashup round trip per line.
				// The model check also guarantees that OrderLine and ItemDetails exist for the
				// nested lookup below.
				if (shipmentLineContainsModelItem(shipmentLine)) {
					Element completeItemListElement = getCompleteItemList(
							shipmentLine, uiContext);
					if (!SCUIUtils.isVoid(completeItemListElement)) {
						// Null when the item has no ItemAttributeGroupTypeList, in which case the
						// line is left unchanged.
						Element itemAttrList = updateShipmentLineVariationAttributes(completeItemListElement);
						if (!SCUIUtils.isVoid(itemAttrList)) {
							SCXmlUtil
									.importElement(
											SCXmlUtil
													.getChildElement(
															SCXmlUtil
																	.getChildElement(
																			shipmentLine,
																			"OrderLine"),
															"ItemDetails"),
											itemAttrList);
						}
					}
				}

			}
		}
	}

	/**
	 * Checks if a shipment line contains a model item.
	 * 
	 * @param shipmentLine
	 *            : The xml element corresponding to ShipmentLine element
	 * @return the flag indicating the result of above validation
	 */
	// Checking if the ShipmentLine corresponds to a model item by checking if
	// the
	// ClassificationCodes element has a non-empty Model attribute value
	public static boolean shipmentLineContainsModelItem(Element shipmentLine) {
		// False unless OrderLine, ItemDetails and ClassificationCodes all exist and Model is
		// non-empty.
		boolean isModelItem = false;

		Element orderLineElement = SCXmlUtil.getChildElement(shipmentLine,
				"OrderLine");
		if (!SCUIUtils.isVoid(orderLineElement)) {
			Element itemDetailsElement = SCXmlUtil.getChildElement(
					orderLineElement, "ItemDetails");
			if (!SCUIUtils.isVoid(itemDetailsElement)) {

				Element classificationCodeElement = SCXmlUtil.getChildElement(
						itemDetailsElement, "ClassificationCodes");

				if (!SCUIUtils.isVoid(classificationCodeElement)
						&& !SCUIUtils.isVoid(classificationCodeElement
								.getAttribute("Model"))) {
					isModelItem = true;
				}
			}
		}
		return isModelItem;
	}

	/**
	 * Makes getCompleteItemList API call to the backend server and returns a
	 * complete item list for the input item ID corresponding to the input
	 * shipmentLine element
	 * 
	 * @param shipmentLine
	 *            : The input shipmentLine element
	 * @return : The output of getCompleteItemList API
	 */
	public static Element getCompleteItemList(Element shipmentLine,
			SCUIContext uiContext) {
		Element itemListOutputElement = null;
		Document itemListInputDocument = SCXmlUtil.createDocument("Item");
		Element itemListInputElement = itemListInputDocument
				.getDocumentElement();
		// ItemID and UnitOfMeasure come from the ShipmentLine itself. A missing attribute is sent
		// as an empty string, since DOM getAttribute returns that for absent attributes.
		itemListInputElement.setAttribute("ItemID",
				shipmentLine.getAttribute("ItemID"));
		itemListInputElement.setAttribute("UnitOfMeasure",
				shipmentLine.getAttribute("UnitOfMeasure"));
		Element itemAttributeGroupTypeList = (Element) SCXmlUtil.createChild(
				itemListInputElement, "ItemAttributeGroupTypeList");
		Element itemAttributeGroupType = (Element) SCXmlUtil.createChild(
				itemAttributeGroupTypeList, "ItemAttributeGroupType");
		// Only the DISTINCT_ATTRIBUTES group is requested, and that is what
		// updateShipmentLineVariationAttributes turns into the AttributeList.
		SCXmlUtil.setAttribute(itemAttributeGroupType, "ItemAttributeGroupType",
				"DISTINCT_ATTRIBUTES");
		itemListOutputElement = (Element) SCUIMashupHelper.invokeMashup(
				"isf.common.getCompleteItemList", itemListInputElement,
				uiContext);
		return itemListOutputElement;
	}

	/**
	 * Merges the distinct attributes list obtained from getCompleteItemList in
	 * the input document in the format expected by the UI for variation item.
	 * 
	 * @param itemDetailsElem
	 *            : Input having the complete item list
	 */
	public static Element updateShipmentLineVariationAttributes(
			Element itemDetailsElem) {

		// The item list would have only one element,i.e. to the specific item
		Element eItem = SCXmlUtil.getChildElement(itemDetailsElem, "Item");

		Element eItemAttributeGroupTypeList = SCXmlUtil.getChildElement(eItem,
				"ItemAttributeGroupTypeList");

		Element attributeListElem = null;
		// Returns null when the Item has no ItemAttributeGroupTypeList, and an empty AttributeList
		// when the groups hold no ItemAttribute.
		if (!SCUIUtils.isVoid(eItemAttributeGroupTypeList)) {
			Iterator<Element> itrItemAttributeGroupType = SCXmlUtil
					.getChildren(eItemAttributeGroupTypeList);

			attributeListElem = SCXmlUtil.createDocument("AttributeList")
					.getDocumentElement();
			while (itrItemAttributeGroupType.hasNext()) {
				Element eItemAttributeGroupType = (Element) itrItemAttributeGroupType
						.next();

				// getElementsByTagName matches ItemAttribute at any depth under the group, not
				// only direct children.
				NodeList eItemAttributeList = eItemAttributeGroupType
						.getElementsByTagName("ItemAttribute");

				for (int i = 0; i < eItemAttributeList.getLength(); i++) {
					Element eItemAttribute = (Element) (eItemAttributeList
							.item(i));
					Element eAttribute = SCXmlUtil.getChildElement(
							eItemAttribute, "Attribute");

					Element eAssignedValueList = SCXmlUtil.getChildElement(
							eItemAttribute, "AssignedValueList");

					Element eAssignedValue = SCXmlUtil.getChildElement(
							eAssignedValueList, "AssignedValue");

					// The AttributeList would have attribute element
					// having Name and Value
					Element attributeElem = SCXmlUtil
							.createDocument("Attribute").getDocumentElement();

					// Set Name of attribute
					String shortDesc = eAttribute
							.getAttribute("ShortDescription");
					// Name falls back to AttributeID when the attribute has no ShortDescription.
					if (SCUIUtils.isVoid(shortDesc)) {
						attributeElem.setAttribute("Name",
								eAttribute.getAttribute("AttributeID"));
					} else {
						attributeElem.setAttribute("Name", shortDesc);
					}

					// Set Value of attribute
					String dataType = eAttribute.getAttribute("DataType");
					String valueAttr = getValueAttrForItemAttribute(dataType);

					// Value precedence is the assigned value's ShortDescription, then the typed
					// attribute chosen by DataType, else an empty string.
					if (!SCUIUtils.isVoid(eAssignedValue)) {
						String shortDescription = eAssignedValue
								.getAttribute("ShortDescription");
						if (SCUIUtils.isVoid(shortDescription)) {
							attributeElem.setAttribute("Value",
									eAssignedValue.getAttribute(valueAttr));
						} else {
							attributeElem.setAttribute("Value",
									shortDescription);
						}
					} else {
						// if valued list element is not returned by
						// getCompleteItemList
						// then writing a blank value
						attributeElem.setAttribute("Value", "");
					}

					SCXmlUtil.importElement(attributeListElem, attributeElem);
				}

			}
		}

		return attributeListElem;
	}

	/**
	 * Gets the value attribute for the item attribute based on its datatype.
	 * The value attr would be used in getting the value of attribute.
	 * 
	 * @param dataType
	 *            : The datatype of item attribute
	 * @return : Returns IntegerValue or DoubleValue or Value of the corresponds
	 *         to a text attribute
	 */
	private static String getValueAttrForItemAttribute(String dataType) {
		// DECIMAL reads DoubleValue, INTEGER reads IntegerValue, and any other or missing type
		// reads Value.
		String valueAttr = "Value";
		if (SCUtil.equals(dataType, "DECIMAL")) {
			valueAttr = "DoubleValue";
		} else if (SCUtil.equals(dataType, "INTEGER")) {
			valueAttr = "IntegerValue";
		}
		return valueAttr;
	}

	/**
	 * This method will update IsPackProcessComplete flag to 'N'
	 * 
	 * @param shipment
	 *            : Input document having ShipmentKey and IsPackProcessComplete
	 *            flag value
	 * @param uiContext
	 *            : SCUIContext
	 */
	public static void updateIsPackProcessCompleteFlag(Element shipment,
			SCUIContext uiContext) {
		// Nothing is changed unless IsPackProcessComplete is Y in any case. A void shipment, an
		// empty flag or N returns without a mashup call.
		if (SCUtil.isVoid(shipment)) {
			return;
		}
		final String isPackProcessComplete = shipment
				.getAttribute("IsPackProcessComplete");
		logger.debug("IsPackProcessComplete=" + isPackProcessComplete);
		if (SCUtil.isVoid(isPackProcessComplete)) {
			return;
		}
		if ("Y".equalsIgnoreCase(isPackProcessComplete)) {
			final Element changeShipmentInput = SCXmlUtil.createDocument(
					"Shipment").getDocumentElement();
			changeShipmentInput.setAttribute("ShipmentKey",
					shipment.getAttribute("ShipmentKey"));
			changeShipmentInput.setAttribute("IsPackProcessComplete", "N");
			if (logger.isVerboseEnabled())
				logger.verbose("Input to changeShipmentInput:-"
						+ SCXmlUtil.getString(changeShipmentInput));
			// The mashup output is only logged, and callers get nothing back.
			final Element changeShipmentOutput = (Element) SCUIMashupHelper
					.invokeMashup("unpack_changeShipment_afterDelete",
							changeShipmentInput, uiContext);
			if (logger.isVerboseEnabled())
				logger.verbose("unpack_changeShipment_afterDelete Mashup returning changeShipmentStatusOutput"
						+ SCXmlUtil.getString(changeShipmentOutput));
		}
	}

	/**
	 * This method will check ShipmentContainerizedFlag of the shipment and will
	 * update the shipment status accordingly.
	 * 
	 * @param shipment
	 *            The input shipment document which will be changed
	 * @param uiContext
	 *            : SCUIContext
	 * @param changeShipmentMashupId
	 *            : Mashup to be invoked to change the status
	 */
	public static Element updateStatusAccToContainerizedFlag(
			final Element shipment, final SCUIContext uiContext,
			String changeShipmentMashupId) {
		logger.debug("Inside updateStatusAccToContainerizedFlag");
		if (SCUtil.isVoid(shipment)) {
			return null;
		}
		final String containerizedFlag = shipment
				.getAttribute("ShipmentContainerizedFlag");
		String status = shipment.getAttribute("Status");
		final String documentType = shipment.getAttribute("DocumentType");
		// Status may arrive as an attribute or as a Status child element holding its own Status
		// attribute. The attribute wins when present.
		if (SCUtil.isVoid(status)) {
			final Element statusChild = SCXmlUtil.getChildElement(shipment,
					"Status", true);
			status = statusChild.getAttribute("Status");
		}
		if (SCUtil.isVoid(changeShipmentMashupId)) {
			changeShipmentMashupId = "isf.shipment.pack.changeShipmentStatusOnUnpack";
		}
		String baseDropStatus = "";
		String tranId = "";
		logger.debug("ShipmentContainerizedFlag=" + containerizedFlag
				+ " Status" + status);
		if (SCUtil.isVoid(status)) {
			return null;
		}
		// Status is matched by substring. With flag 02, packed gives an undo-pack transaction and
		// 1100.70.06.50 gives PACK_SHIPMENT_COMPLETE. Flag 01 handles only the packed case. Any
		// other flag or status leaves tranId empty, so no mashup runs and null is returned.
		if ("02".equalsIgnoreCase(containerizedFlag)) {
			baseDropStatus = SHIPMENT_BEING_PACKED_STATUS;
			if (status.contains(SHIPMENT_PACKED_STATUS)) {
				// DocumentType 0006 uses its own undo transaction ID. A missing DocumentType reads
				// as an empty string and takes the default branch.
				if (documentType.equals("0006")) {
					tranId = "UNDO_PACK_SHP_CMP.0006";
				} else {
					tranId = "UNDO_PACK_SHMT_COMPLETE";
				}
			} else if (status.contains("1100.70.06.50")) {
				tranId = "PACK_SHIPMENT_COMPLETE";
			}
		} else if ("01".equalsIgnoreCase(containerizedFlag)) {
			baseDropStatus = SHIPMENT_BEING_PACKED_STATUS;
			if (status.contains(SHIPMENT_PACKED_STATUS)) {
				if (documentType.equals("0006")) {
					tranId = "UNDO_PACK_SHP_CMP.0006";
				} else {
					tranId = "UNDO_PACK_SHMT_COMPLETE";
				}
			}
		}

		Element changeShipmentStatusOutput = null;
		// Both values must be set. baseDropStatus is the being-packed status whenever a
		// transaction was chosen.
		if (!SCUtil.isVoid(baseDropStatus) && !SCUtil.isVoid(tranId)) {
			final Element changeShipmentStatusInput = SCXmlUtil.createDocument(
					"Shipment").getDocumentElement();
			changeShipmentStatusInput.setAttribute("BaseDropStatus",
					baseDropStatus);
			changeShipmentStatusInput.setAttribute("TransactionId", tranId);
			changeShipmentStatusInput.setAttribute("ShipmentKey",
					shipment.getAttribute("ShipmentKey"));
			if (logger.isVerboseEnabled())
				logger.verbose("Input to changeShipmentStatus:-"
						+ SCXmlUtil.getString(changeShipmentStatusInput));
			changeShipmentStatusOutput = (Element) SCUIMashupHelper
					.invokeMashup(changeShipmentMashupId,
							changeShipmentStatusInput, uiContext);
			if (logger.isVerboseEnabled())
				logger.verbose("UnpackDeleteContainerMashup returning changeShipmentStatusOutput"
						+ SCXmlUtil.getString(changeShipmentStatusOutput));
		}
		return changeShipmentStatusOutput;
	}

	/**
	 * This method will change/convert the output of getCompleteItemList to a
	 * format which is mentioned below : <AttributeList> <Attribute Name="Pant
	 * Style" Value="Bootcut"> </Attribute> <Attribute Name="Waist" Value="28">
	 * </Attribute> </AttributeList>
	 * 
	 * It will set the attributeList element under ItemDetails
	 * 
	 * @param itemDetailsElem
	 * @param uiContext
	 */
	public static void appendVariationItemDetails(Element itemDetailsElem,
			SCUIContext uiContext) {

		Element classificatonCodesElem = SCXmlUtil.getChildElement(
				itemDetailsElem, "ClassificationCodes");

		String model = null;
		if (!SCUIUtils.isVoid(classificatonCodesElem)) {
			model = SCXmlUtil.getAttribute(classificatonCodesElem, "Model");
		}

		// If model item is set in the itemDetailsElem call getCompleteItemList
		// and append item details and structure the return value into
		// attribute string.
		if (!SCUIUtils.isVoid(model)) {
			// Same request as getCompleteItemList, but ItemID and UnitOfMeasure are read from
			// ItemDetails instead of a ShipmentLine.
			Element inputEl = SCXmlUtil.createDocument("Item")
					.getDocumentElement();
			SCXmlUtil.setAttribute(inputEl, "ItemID",
					SCXmlUtil.getAttribute(itemDetailsElem, "ItemID"));
			SCXmlUtil.setAttribute(inputEl, "UnitOfMeasure",
					SCXmlUtil.getAttribute(itemDetailsElem, "UnitOfMeasure"));

			Element itemAttributeGroupTypeList = (Element) SCXmlUtil
					.createChild(inputEl, "ItemAttributeGroupTypeList");
			Element itemAttributeGroupType = (Element) SCXmlUtil.createChild(
					itemAttributeGroupTypeList, "ItemAttributeGroupType");
			SCXmlUtil.setAttribute(itemAttributeGroupType,
					"ItemAttributeGroupType", "DISTINCT_ATTRIBUTES");

			Element getCompleteItemListOutput = (Element) SCUIMashupHelper
					.invokeMashup("isf.common.getCompleteItemList", inputEl,
							uiContext);

			// The AttributeList is imported directly under ItemDetails, where getVariationForItem
			// later reads it.
			Element AttributeListElem = updateShipmentLineVariationAttributes(getCompleteItemListOutput);
			if (!SCUIUtils.isVoid(AttributeListElem)) {
				SCXmlUtil.importElement(itemDetailsElem, AttributeListElem);
			}

		}
	}

	/**
	 * This method will add a note to the order, with the current user as the
	 * contact user
	 * 
	 * @param note
	 *            : Input document having note details
	 * @param ohkey
	 *            : Order Header Key of the order
	 * @param uiContext
	 *            : SCUIContext
	 */
	public static void addNoteToOrder(Element note, String ohkey,
			SCUIContext uiContext) {
		Element changeOrderInput = SCXmlUtil.createDocument("Order")
				.getDocumentElement();
		changeOrderInput.setAttribute("OrderHeaderKey", ohkey);
		YFCElement userElement = (YFCElement) uiContext.getSession()
				.getAttribute("CurrentUser");
		// ContactUser is set on the caller's own note element before it is imported, so the
		// caller's element is changed too. The session must hold CurrentUser as a YFCElement.
		note.setAttribute("ContactUser", userElement.getAttribute("Loginid"));
		Element notes = SCXmlUtil.createChild(changeOrderInput, "Notes");
		SCXmlUtil.importElement(notes, note);
		SCUIMashupHelper.invokeMashup("unpack_changeOrderForNote",
				changeOrderInput, uiContext);
	}

	/**
	 * This method will update the ShipmentContainer list input document based
	 * on confirmShipment_getProperty value.
	 * 
	 * @param containerEle
	 *            : The input document which will have the shipment container
	 *            list input details
	 * @param uiContext
	 *            : SCUIContext
	 * @return : Returns the updated input document
	 */
	public static Element updateShipmentContainerListInputBasedOnManifestProperty(
			Element containerEle, SCUIContext uiContext) {
		// This costs one mashup call on every invocation. Only PropertyValue Y widens the query to
		// being-packed and packed containers; any other value or a void reply means packed only.
		Element manifestPropertyElement = (Element) SCUIMashupHelper
				.invokeMashup("confirmShipment_getProperty", SCXmlUtil
						.createDocument("GetProperty").getDocumentElement(),
						uiContext);
		if (!SCUIUtils.isVoid(manifestPropertyElement)
				&& SCUIUtils.equals("Y", manifestPropertyElement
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
	 * This method will update the ShipmentContainer list input document based
	 * on Shipment's IsShipmentLevelIntegration attribute.
	 * 
	 * @param containerEle
	 *            : The input document which will have the shipment container
	 *            list input details
	 * @param shipmentElement
	 *            : the shipment document which will contain the
	 *            IsShipmentLevelIntegration attribute
	 * @return : Returns the updated input document
	 */
	public static Element updateShipmentContainerListInputBasedOnShipmentIntegration(
			Element containerEle, Element shipmentElement) {

		// Only an explicit N widens the query to being-packed and packed containers. A missing
		// attribute or any other value means packed only.
		if (!SCUIUtils.isVoid(shipmentElement
				.getAttribute("IsShipmentLevelIntegration"))
				&& SCUIUtils.equals("N", shipmentElement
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
	 * This method will update the ShipmentContainer in the input document
	 * appropriately to get container for a particular status.
	 * 
	 * @param inputEle
	 *            : The XML document which will need to be updated.
	 * @param considerBeingPackedStatus
	 *            : If true, input document will get containers both in being
	 *            packed and packed statuses else the input document will get
	 *            containers packed status only.
	 * @return : The updated input document, created if the input was void
	 */
	private static Element updateShipmentContainerListByStatus(
			Element inputEle, boolean considerBeingPackedStatus) {

		Element shipmentEle = null;

		// A void input is replaced by a new Container root, so callers must use the returned
		// element rather than their own reference.
		if (SCUIUtils.isVoid(inputEle)) {
			inputEle = SCXmlUtil.createDocument("Container").getDocumentElement();
		}

		shipmentEle = SCXmlUtil.getChildElement(inputEle, "Shipment");
		if (SCUIUtils.isVoid(shipmentEle)) {
			shipmentEle = SCXmlUtil.createChild(inputEle, "Shipment");
		}

		// In the true case no Status attribute is set, and the ComplexQuery alone filters on
		// status.
		if (considerBeingPackedStatus) {
			SCXmlUtil.importElement(shipmentEle,
					getComplexQueryForBeingPackedStatus());
		} else {
			shipmentEle.setAttribute("Status", SHIPMENT_PACKED_STATUS);
		}

		return inputEle;
	}

	/**
	 * This utility method gives complex query element for being packed
	 * shipments.
	 * 
	 * <ComplexQuery> <Or> <Exp Name="Status" Value="1100.70.06.70"/>
	 * <Exp Name="Status" Value="1300"/> </Or> </ComplexQuery>
	 * 
	 * @return: ComplexQuery element
	 */
	private static Element getComplexQueryForBeingPackedStatus() {
		final Element compQueryEle = SCXmlUtil.createDocument("ComplexQuery")
				.getDocumentElement();
		final Element orEle = SCXmlUtil.createChild(compQueryEle, "Or");
		Element expEle = SCXmlUtil.createDocument("Exp").getDocumentElement();
		// Reusing expEle for both branches depends on each importElement call leaving orEle with
		// its own node, so the later setAttribute does not alter the branch already added.
		expEle.setAttribute("Name", "Status");
		expEle.setAttribute("Value", SHIPMENT_BEING_PACKED_STATUS);
		SCXmlUtil.importElement(orEle, expEle);
		expEle.setAttribute("Value", SHIPMENT_PACKED_STATUS);
		SCXmlUtil.importElement(orEle, expEle);
		return compQueryEle;
	}

	/**
	 * Utility method to stamp pack instructions on a given shipment line.
	 * 
	 * @param eOutput
	 *            : Nothing is stamped when this element is void
	 * @param shpLine
	 *            : The xml element corresponding to shipment line
	 */
	public static void stampPackingInstructions(Element eOutput, Element shpLine) {

		if (!SCUIUtils.isVoid(eOutput)) {
			boolean ispackInstructionfound = false;
			final Element instructionsElem = SCXmlUtil.getChildElement(shpLine,
					"Instructions");
			if (!SCUIUtils.isVoid(instructionsElem)) {

				final NodeList instructionList = instructionsElem
						.getElementsByTagName("Instruction");

				for (int j = 0; j < instructionList.getLength(); j++) {
					Element elemInstruction = (Element) (instructionList
							.item(j));
					// Here we are filtering the instructions based on InstructionType
					// if InstructionType 'PACK' instruction available for a shipment then we ignore the other instructions
					// and if not we will go for further order level pack instructions.
					final String instructionType = elemInstruction
							.getAttribute("InstructionType");
					// The first PACK instruction replaces the whole Instructions element with a
					// new one holding only a copy of it. Non-PACK instructions seen before it are
					// removed as the loop goes. If none is PACK, the element stays attached but
					// empty.
					if (!SCUIUtils.isVoid(instructionType)
							&& SCUIUtils.equals(instructionType, "PACK")) {

						final Element elementInstruction = SCXmlUtil
								.getCopy(elemInstruction);
						final Element instructionsElement = SCXmlUtil
								.createDocument().createElement("Instructions");
						SCXmlUtil.importElement(instructionsElement,
								elementInstruction);
						// The original is detached before the new Instructions is appended, so the
						// line never holds two Instructions elements.
						instructionsElem.getParentNode().removeChild(
								instructionsElem);
						SCXmlUtil.importElement(shpLine, instructionsElement);
						ispackInstructionfound = true;
						break;
					} else {
						instructionsElem.removeChild(elemInstruction);
						// The node list is live, so the next instruction moved to this index
						j--;
					}

				}

			}
			// Here we have not at shipment level (shiplines level) so here we are filtering
			// the item instructions with Instruction Type 'PACK' at Order level and Display that list
			// in UI
			if (!ispackInstructionfound) {
				// The fallback adds at most one Instruction, built from the first PACK
				// ItemInstruction of ItemDetails, into the emptied shipment-level Instructions
				// element. Only InstructionText and InstructionType are carried over.
				Element instructionListElem = null;

				final Element orderLineElem = SCXmlUtil.getChildElement(
						shpLine,
						"OrderLine");

				if (!SCUIUtils.isVoid(orderLineElem)) {

					final Element itemDetailsElem = SCXmlUtil.getChildElement(
							orderLineElem,
							"ItemDetails");
					if (!SCUIUtils.isVoid(itemDetailsElem)) {

						instructionListElem = SCXmlUtil.getChildElement(
								itemDetailsElem,
								"ItemInstructionList");
					}
					if (!SCUIUtils.isVoid(instructionListElem)) {

						final NodeList instructionList = instructionListElem
								.getElementsByTagName("ItemInstruction");

						for (int k = 0; k < instructionList.getLength(); k++) {
							Element elemInstruction = (Element) (instructionList
									.item(k));
							String instructionType = elemInstruction
									.getAttribute("InstructionType");
							if (!SCUIUtils.isVoid(instructionType)
									&& SCUIUtils.equals(instructionType, "PACK")) {

								final Element instructionElement = SCXmlUtil
										.createChild(
												SCXmlUtil.getChildElement(shpLine, "Instructions", true),
												"Instruction");
								instructionElement.setAttribute(
										"InstructionText",
										elemInstruction
												.getAttribute("InstructionText"));
								instructionElement
										.setAttribute("InstructionType",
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
	 * Utility method to stamp tracking URL's on the ShipmentContainer elements.
	 * The tracking URL will be for the particular containers whose value will
	 * be set in the argument map of a user exit.
	 * 
	 * @param uiContext
	 *            : SCUIContext
	 * @param getShpContListOutput
	 *            : The element holding the container elements
	 * 
	 */
	public static void stampTrackingURL(SCUIContext uiContext,
			Element getShpContListOutput) {
		final Element invokeUEInput = SCXmlUtil.createDocument("InvokeUE")
				.getDocumentElement();
		// The same mashup is called twice. The first call only asks whether the user exit is
		// implemented; the second sends the flag as N with the tracking numbers filled in. Nothing
		// is stamped when the exit is not implemented.
		invokeUEInput.setAttribute("CheckIfUserExitIsImplemented", "Y");
		Element invokeUEToCheck = (Element) SCUIMashupHelper.invokeMashup(
				"unpack_getTrackingNoFromUE", invokeUEInput, uiContext);

		if ("Y"
				.equalsIgnoreCase(invokeUEToCheck
						.getAttribute("IsUserExitImplemented"))) {
			invokeUEInput.setAttribute("CheckIfUserExitIsImplemented", "N");
			final Element xmlDataInput = SCXmlUtil.getChildElement(
					invokeUEInput, "XMLData", true);
			final Element trackingNosInput = SCXmlUtil.getChildElement(
					xmlDataInput, "TrackingNumbers", true);
			final NodeList containerList = getShpContListOutput
					.getElementsByTagName("Container");
			Element trackingNoElem = null;
			Element container = null;
			String trackingNo = null;
			// Carrier fields come from the first container's Shipment, or from fetching by the
			// first container's ShipmentKey, and every container gets those same fields.
			Element shipment = SCXmlUtil.getXpathElement(getShpContListOutput,
					"//Containers/Container/Shipment");
			if (SCUtil.isVoid(shipment)) {
				shipment = getShipmentDetailsForTracking(SCXmlUtil
						.getXpathAttribute(getShpContListOutput,
								"//Containers/Container/@ShipmentKey"),
						uiContext);
			}
			for (int i = 0; i < containerList.getLength(); i++) {
				container = (Element) containerList.item(i);
				trackingNo = container.getAttribute("TrackingNo");
				// Containers without a TrackingNo are left out of the request and get no
				// TrackingURL.
				if (!SCUtil.isVoid(trackingNo)) {
					trackingNoElem = SCXmlUtil.createChild(trackingNosInput,
							"TrackingNumber");
					trackingNoElem.setAttribute("TrackingNo", trackingNo);
					// RequestNo carries ContainerNo so each returned URL can be matched back to
					// its container below.
					trackingNoElem.setAttribute("RequestNo",
							container.getAttribute("ContainerNo"));
					// When no shipment was found, the tracking numbers are sent without carrier
					// fields.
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
			final Element invokeUEOutput = (Element) SCUIMashupHelper
					.invokeMashup("unpack_getTrackingNoFromUE", invokeUEInput,
							uiContext);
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
	 * Mashup to get shipment details for given ShipmentKey.
	 * 
	 * @param shipmentKey
	 *            : Input ShipmentKey
	 * @param uiContext
	 *            : SCUIContext
	 * @return Element having shipment details.
	 */
	private static Element getShipmentDetailsForTracking(String shipmentKey,
			SCUIContext uiContext) {
		// A void key returns null without a mashup call, which leaves carrier fields off the
		// tracking request.
		if (SCUtil.isVoid(shipmentKey)) {
			return null;
		}
		final Element getShipmentDetailsInput = SCXmlUtil.createDocument(
				"Shipment").getDocumentElement();
		getShipmentDetailsInput.setAttribute("ShipmentKey", shipmentKey);
		final Element getShipmentDetailsOutput = (Element) SCUIMashupHelper
				.invokeMashup("trackingNo_getShipmentDetails",
						getShipmentDetailsInput, uiContext);
		return getShipmentDetailsOutput;
	}

	/**
	 * This method will update the input document with appropriate task so that
	 * UI context for the tasks can be shown as per the task.
	 * 
	 * @param shipment
	 *            : The input shipment document
	 * @param uiContext
	 *            : SCUIContext
	 */
	public static void setNextActionForShipment(Element shipment,
			SCUIContext uiContext) {

		final Element uiNextTask = SCXmlUtil.getChildElement(shipment,
				"UINextTask", true);

		final Element tasks = SCXmlUtil.getChildElement(uiNextTask, "TaskList",
				true);
		String delvMethod = SCXmlUtil.getAttribute(shipment, "DeliveryMethod");

		// The Status child element takes precedence over a Status attribute.
		String status = SCXmlUtil.getXpathAttribute(shipment,
				"Status/@Status");

		if (SCUIUtils.isVoid(status)) {
			status = SCXmlUtil.getAttribute(shipment, "Status");
		}

		String shipContext = "Ship";

		// DeliveryMethod PICK decides the context before status is looked at. Otherwise
		// 1100.70.06.50 or 1100.70.06.70 give Pack, and everything else gives Ship.
		if (SCUIUtils.equals(delvMethod, "PICK")) {
			shipContext = "Pick";
		} else if (!SCUIUtils.isVoid(status)
				&& ((status.contains("1100.70.06.50"))
				|| (status.contains(SHIPMENT_BEING_PACKED_STATUS)))) {
			shipContext = "Pack";
		}

		SCXmlUtil.setAttribute(uiNextTask, "ShipmentContext", shipContext);

		// If permission not there, the context will remain same but task
		// wont be added
		boolean brpPickPermission = SCUIAuthorizationHelper.hasPermission(
				uiContext, "WSC000006");
		boolean brpShipPermission = SCUIAuthorizationHelper.hasPermission(
				uiContext, "WSC000017");
		boolean packPermission = SCUIAuthorizationHelper.hasPermission(
				uiContext, "WSC000019");
		boolean customerPickupPermission = SCUIAuthorizationHelper
				.hasPermission(uiContext,
						"WSC000001");

		// At most one Task is added, since each context's checks form an else-if chain. A status
		// matching no branch adds none.
		if (SCUIUtils.equals(shipContext, "Pick")) {
			// Pick for pick shipment
			if (!SCUIUtils.isVoid(status)
					&& status
							.contains("1100.70.06.10")
					&& brpPickPermission) {
				final Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId",
						"TASK_BRP_Pick_Start");
			} else if (!SCUIUtils.isVoid(status)
					&& status
							.contains("1100.70.06.20")
					&& brpPickPermission) {
				final Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId",
						"TASK_BRP_Pick_Continue");
			} else if (!SCUIUtils.isVoid(status)
					&& status
							.contains("1100.70.06.30")
					&& customerPickupPermission) {
				final Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId",
						"TASK_CustomerPickup");
			}
		} else if (SCUIUtils.equals(shipContext, "Ship")) {
			// Ship for Ship shipment
			if (!SCUIUtils.isVoid(status)
					&& status
							.contains("1100.70.06.10")
					&& brpShipPermission) {
				final Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId",
						"TASK_BRP_Ship_Start");
			} else if (!SCUIUtils.isVoid(status)
					&& status
							.contains("1100.70.06.20")
					&& brpShipPermission) {
				final Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId",
						"TASK_BRP_Ship_Continue");
			}
		} else if (SCUIUtils.equals(shipContext, "Pack")) {
			// Pack for pack shipment
			if (!SCUIUtils.isVoid(status)
					&& status
							.contains("1100.70.06.50")
					&& packPermission) {
				final Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId",
						"TASK_PACK_Start");
			} else if (!SCUIUtils.isVoid(status)
					&& status
							.contains(SHIPMENT_BEING_PACKED_STATUS)
					&& packPermission) {
				final Element task = SCXmlUtil.createChild(tasks, "Task");
				SCXmlUtil.setAttribute(task, "TaskId",
						"TASK_PACK_Continue");
			}
		}
	}

	/**
	 * This method will convert the ordno with old separator to new
	 * separator,i.e order multiple display separator subject to certain
	 * conditions like for a single no, MULTIPLE shall not be displayed.
	 * 
	 * @param orderNo
	 *            : Input order no
	 * @param oldSep
	 *            : Old separator to be found in order no
	 * @param newSep
	 *            : New separator to be replaced with
	 * @param displayMultiple
	 *            : Flag to show MULTIPLE when more than one order no is present
	 * @return: Updated order no as per above logic
	 */
	public static String getDisplayOrderNo(String orderNo, String oldSep,
			String newSep, boolean displayMultiple) {
		// A void orderNo yields an empty string.
		String displayOrderNo = "";
		if (!SCUIUtils.isVoid(orderNo)) {
			// Pattern.quote makes the separator literal, so characters such as | or . split as
			// written. With oldSep "," and newSep " / ", "A,B" gives MULTIPLE when displayMultiple
			// is true, else "A / B", and "A" comes back as is. split drops trailing empty parts,
			// so "A," counts as one order number and is returned unchanged.
			final String[] orderNoArray = orderNo.split(Pattern.quote(oldSep));
			if (orderNoArray.length == 1) {
				displayOrderNo = orderNo;
			} else if (orderNoArray.length > 1 && displayMultiple) {
				displayOrderNo = "MULTIPLE";
			} else {
				displayOrderNo = orderNo.replace(oldSep, newSep);
			}
		}
		return displayOrderNo;
	}

	/**
	 * This method handle the additional attributes used for concatenated items.
	 * It stamps the Variation attribute on each Item of the list.
	 * 
	 * @param eItemList: Element pointing to the Item List.
	 * @param uiContext: SCUIContext
	 */
	public static void stampAdditionalAttributesOnItems(final Element eItemList, final SCUIContext uiContext){
		if(!SCUIUtils.isVoid(eItemList)){
			final ArrayList<Element> itemList = SCXmlUtil.getChildren(eItemList, "Item");
			if((!SCUIUtils.isVoid(itemList)) && (itemList.size() > 0)){
				final Iterator<Element> itemItr = itemList.iterator();
				while(itemItr.hasNext()){
					final Element item = itemItr.next();
					stampVariationOnItem(item,uiContext);
				}
			}
		}
	}

	/**
	 * This method handle the additional attributes used for concatenated lines.
	 * <pre>
	 * There are three attributes stamped for concatenated lines.
	 * 1). Variation on each shipment line.
	 * 2). ImageURL on each shipment line.
	 * 3). TotalQuantity on the shipment lines element, the sum of the line quantities.
	 * </pre>
	 * @param shipmentLines: Element pointing to the shipment lines.
	 * @param uiContext: SCUIContext
	 */
	public static void stampAdditionalAttributesOnLines(final Element shipmentLines, final SCUIContext uiContext){
		if(!SCUIUtils.isVoid(shipmentLines)){
			final ArrayList<Element> shipmentLineList = SCXmlUtil.getChildren(shipmentLines, "ShipmentLine");
			if((!SCUIUtils.isVoid(shipmentLineList)) && (shipmentLineList.size() > 0)){
				final Iterator<Element> shipmentItr = shipmentLineList.iterator();
				while(shipmentItr.hasNext()){
					final Element shipmentLine = shipmentItr.next();
					// Each line adds its Quantity to TotalQuantity on the parent, so running this
					// twice on the same element doubles the total.
					stampImageUrlOnLine(shipmentLine);
					stampVariationOnLine(shipmentLine,uiContext);
					updateTotalQty(shipmentLines, shipmentLine,uiContext);
				}
			}
		}
	}

	/**
	 * <Purpose:Stamps the image url on ShipmentLine element>
	 * 
	 * @param	shipmentLine: ShipmentLine
	 */
	public static void stampImageUrlOnLine(final Element shipmentLine){
		if(!SCUIUtils.isVoid(shipmentLine)){
			final Element orderLine = SCXmlUtil.getChildElement(shipmentLine, "OrderLine");
			if((!SCUIUtils.isVoid(orderLine)) && (!SCUIUtils.isVoid(SCXmlUtil.getChildElement(orderLine, "ItemDetails")))){
				final Element itemDetails = SCXmlUtil.getChildElement(orderLine, "ItemDetails");
				// ImageURL is set only when a non-void URL comes back; otherwise any existing
				// value is kept.
				final String imgeUrl = ISFMashupUtils.getItemImageUrl(SCXmlUtil.getChildElement(itemDetails, "PrimaryInformation"));
				if(!SCUIUtils.isVoid(imgeUrl)){
					SCXmlUtil.setAttribute(shipmentLine, "ImageURL", imgeUrl);
				}
			}
		}
	}

	/**
	 * <Purpose: Stamps the variation on the item>
	 *
	 * @param eItem: Pointing to the item element.
	 */
	public static void stampVariationOnItem(final Element eItem,final SCUIContext uiContext){
		if(!SCUIUtils.isVoid(eItem)){
			String variation = getVariationForItem(eItem,uiContext);
			// Variation is always stamped, as an empty string when the item has no AttributeList.
			SCXmlUtil.setAttribute(eItem, "Variation", variation);
		}
	}

	/**
	 * <Purpose: Stamps the variation on the shipment line>
	 *
	 * @param shipmentLine: Pointing to the shipment line element.
	 */
	public static void stampVariationOnLine(final Element shipmentLine,final SCUIContext uiContext){
		if(!SCUIUtils.isVoid(shipmentLine)){
			String variation = getVariationForLine(shipmentLine,uiContext);
			SCXmlUtil.setAttribute(shipmentLine, "Variation", variation);
		}
	}

	/**
	 * Gets the variation for item with seperator formatting.
	 * 
	 * @param eItemDetails : Element pointing to the item.
	 * @param uiContext:   SCUIContext
	 * @return : The varition depending on the attribute of item
	 */
	private static String getVariationForItem(final Element eItemDetails, final SCUIContext uiContext){
		// Values are joined in document order with the localized PipeSymbol between them, and a
		// void value shows the localized None. With PipeSymbol as | and None as None, values
		// Bootcut, empty and 28 give "Bootcut | None | 28".
		String variation ="";
		if(!SCUIUtils.isVoid(eItemDetails)){
			final Element attributeListElem = SCXmlUtil.getChildElement(eItemDetails, "AttributeList");
			if (!SCUIUtils.isVoid(attributeListElem)) {
				final NodeList attributeList = attributeListElem.getElementsByTagName("Attribute");
				final int count = attributeList.getLength();
				for (int i = 0; i < count; i++) {
					final Element attributeElem = (Element) (attributeList.item(i));
					String attributeVal = SCXmlUtil.getAttribute(attributeElem, "Value");
					if(SCUIUtils.isVoid(attributeVal)){
						attributeVal = SCUILocalizationHelper.getString(uiContext,"None");
					}
					if(i==0){
						variation = attributeVal;
					}else {
						variation = variation +" " +SCUILocalizationHelper.getString(uiContext,"PipeSymbol")+" "+ attributeVal;
					}
				}
			}
		}
		return variation;

	}

	/**
	 * Gets the variation string based on the attribute short description for input item details element.
	 * 
	 * @param itemDetailsElem : Element holding the Item with its attribute group types.
	 * @param uiContext : SCUIContext
	 * @return : The variation string having distinct attributes of the item
	 */
	public static String getItemVariationAttributes(final Element itemDetailsElem, final SCUIContext uiContext){
		String variation ="";
		Element eItem = SCXmlUtil.getChildElement(itemDetailsElem, "Item");
		
		Element eItemAttributeGroupTypeList =
			SCXmlUtil.getChildElement(eItem, "ItemAttributeGroupTypeList");

		if(!SCUIUtils.isVoid(eItemAttributeGroupTypeList)) {

			Iterator<Element> itrItemAttributeGroupType =
				SCXmlUtil.getChildren(eItemAttributeGroupTypeList);
			while(itrItemAttributeGroupType.hasNext()) {
				Element eItemAttributeGroupType = itrItemAttributeGroupType.next();

				NodeList eItemAttributeList =
					eItemAttributeGroupType.getElementsByTagName("ItemAttribute");
				
				if (!SCUIUtils.isVoid(variation)){
					variation = variation
					+" "+SCUILocalizationHelper.getString(uiContext,"PipeSymbol") 
					+" ";
				}
				for (int i = 0; i < eItemAttributeList.getLength(); i++) {
					Element eItemAttribute = (Element)(eItemAttributeList.item(i));
					Element eAttribute = SCXmlUtil.getChildElement(eItemAttribute, "Attribute");
					Element eAssignedValueList = SCXmlUtil.getChildElement(eItemAttribute, "AssignedValueList");
					Element eAssignedValue = SCXmlUtil.getChildElement(eAssignedValueList, "AssignedValue");
					Element attributeElem = SCXmlUtil.createDocument("Attribute").getDocumentElement();
					// Set Name of attribute
					String shortDesc = eAttribute.getAttribute("ShortDescription");
					if(SCUIUtils.isVoid(shortDesc)){
						attributeElem.setAttribute("Name", eAttribute.getAttribute("AttributeID"));
					}
					else{
						attributeElem.setAttribute("Name", shortDesc);
					}
					// Set Value of attribute
					String dataType = eAttribute.getAttribute("DataType");
					String valueAttr = getValueAttrForItemAttribute(dataType);
					if(!SCUIUtils.isVoid(eAssignedValue)) {
						//<AssignedValue AssignedValue="None" ShortDescription="None"/>
						String shortDescription = eAssignedValue.getAttribute("ShortDescription");
						if(SCUIUtils.isVoid(shortDescription)){
							attributeElem.setAttribute("Value", eAssignedValue.getAttribute(valueAttr));
						}
						else{
							attributeElem.setAttribute("Value", shortDescription);	
						}
					}
					else{
					    // if valued list element is not returned by getCompleteItemList
						// then writing a blank value
						attributeElem.setAttribute("Value", "");
					}
					String variations = eItemAttribute.getAttribute("Value");
					
					if(!SCUIUtils.isVoid(eAssignedValue)) {
						//<AssignedValue AssignedValue="None" ShortDescription="None"/>
						String shortDescription = eAssignedValue.getAttribute("ShortDescription");
						if(SCUIUtils.isVoid(shortDescription)){
							variations = eAssignedValue.getAttribute(valueAttr);
						}
						else{
							variations = shortDescription;
						}
					}
					else{
					    // if valued list element is not returned by getCompleteItemList
						// then writing a blank value
						variations = "";
					}

					// "".contains(x) is true only for an empty x, so an empty value is shown as
					// the localized None.
					if ("".contains(variations)){
							variations = SCUILocalizationHelper.getString(uiContext,"None");
					}
					
										if(i<eItemAttributeList.getLength()-1){
												variation = variation + variations
												+" "+SCUILocalizationHelper.getString(uiContext,"PipeSymbol") 
												+" ";
										}
										else{
												variation = variation
												+variations;
										}
				} 
			}
		}
		return variation;
	}
	
	
	private static String getVariationForLine(final Element shipmentLine,final SCUIContext uiContext){
		// Empty string when the line has no OrderLine or ItemDetails.
		String variation ="";
		final Element orderLine = SCXmlUtil.getChildElement(shipmentLine, "OrderLine");
		if(!SCUIUtils.isVoid(orderLine) && (!SCUIUtils.isVoid(SCXmlUtil.getChildElement(orderLine, "ItemDetails")))){
			variation = getVariationForItem(SCXmlUtil.getChildElement(orderLine, "ItemDetails"),uiContext);
		}
		return variation;
	}

	/**
	 * <Purpose: To calculate the total quantity.>
	 * 
	 * @param	shipmentLines: Element pointing to shipment lines
	 * @param	shipmentLine: Element pointing to shipment line
	 * @param	uiContext : SCUIContext
	 */
	private static void updateTotalQty(final Element shipmentLines, final Element shipmentLine,final SCUIContext uiContext){
		if(!SCUIUtils.isVoid(shipmentLine)){
			final double lineQty = SCXmlUtil.getDoubleAttribute(shipmentLine, "Quantity");
			// The running total starts from whatever TotalQuantity the parent already holds.
			final double totalQty = SCXmlUtil.getDoubleAttribute(shipmentLines, "TotalQuantity")+lineQty;
			final Double totalQuantity = new Double(totalQty);
			// Whole totals are written without a fraction: 2.0 plus 3.0 is stamped as 5, while 2.0
			// plus 0.5 stays 2.5. A total beyond int range fails this comparison and is written as
			// a double.
			if(totalQuantity.intValue() == totalQty){
				SCXmlUtil.setAttribute(shipmentLines, "TotalQuantity", totalQuantity.intValue());
			}
			else{
				SCXmlUtil.setAttribute(shipmentLines, "TotalQuantity", totalQuantity.doubleValue());
			}
		}
	}
	
	/**
	 * <br> Stamps the next day's date as the expected shipment date on the shipment of the container.
	 * 
	 * @param	eShipmentContainer : ShipmentContainer element 
	 */
	public static void stampNextDayAsExpectedShipmentDate(final Element eShipmentContainer){
		if((!SCUIUtils.isVoid(eShipmentContainer)) && (!(SCUIUtils.isVoid(SCXmlUtil.getChildElement(eShipmentContainer, "Shipment"))))){
			Element eShipment = SCXmlUtil.getChildElement(eShipmentContainer, "Shipment");
			// Overwrites any existing ExpectedShipmentDate with the current date plus one day, as
			// a date only in yyyy-MM-dd.
			eShipment.setAttribute("ExpectedShipmentDate", YFCDateUtils.getNewDate(new YFCDate(),1).getString("yyyy-MM-dd"));
		}
	}
}
