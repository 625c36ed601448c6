/*
 * Decorates a shipment's container list for the receiving screen. Taking the ShipmentKey from the
 * first container, it stamps the shipment number and looks up the shipment's receipts to find an
 * open one. It then sets each container's isModifiable flag, and for some received containers the
 * open receipt's key, by one of three rules that depend on whether a receipt is open and how many
 * receipts exist. Finally it adds DocumentType and EnterpriseCode from the shipment and summarises
 * each container's details into its distinct chained order numbers, departments and a combined
 * fulfilment Type.
 */
package com.ibm.isf.receiving.shipment.container.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.receiving.shipment.utils.ISFReceivingUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetContainerListForShipment extends ISFBaseMashup {
	private static YFCLogCategory cat = YFCLogCategory
			.instance(ISFGetContainerListForShipment.class.getName());

	@Override
	public Element massageOutput(final Element outEl,
			final SCUIMashupMetaData mashupMetaData,
			final SCUIContext uiContext) {

		boolean hasOpenReceipt = false;
		String openReceiptHeaderKey = "";
		int numberOfReceipts = 0;
		String shipmentKey = null;
		
		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);

		if (cat.isVerboseEnabled()) {
			cat.verbose("eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));
		}
		
		NodeList contNL = eOutput.getElementsByTagName("Container");
		// An empty list is returned untouched, with no lookups made.
		if (contNL.getLength() == 0) {
			return eOutput;
		}
		// The first container's ShipmentKey stands for the whole list and is copied onto the root,
		// so all containers are taken to belong to one shipment.
		shipmentKey = ((Element)contNL.item(0)).getAttribute("ShipmentKey");
		SCXmlUtil.setAttribute(eOutput,"ShipmentKey", shipmentKey);
		
		Element shipmentDetailsOutPut = ISFReceivingUtils.getShipmentDetailsByShipmentKey(shipmentKey,uiContext);

		if(!SCUtil.isVoid(shipmentDetailsOutPut)){
			String shipmentNo = shipmentDetailsOutPut.getAttribute("ShipmentNo") ;
			SCXmlUtil.setAttribute(eOutput,"ShipmentNo", shipmentNo);
		}

		Element getReceiptListInput = SCXmlUtil.createDocument("Receipt").getDocumentElement();
		getReceiptListInput.setAttribute("ShipmentKey", shipmentKey);
		Element getReceiptListOutput = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.getReceiptListByShipmentKey", getReceiptListInput, uiContext);

		NodeList receiptNL = getReceiptListOutput.getElementsByTagName("Receipt"); 
		if (receiptNL != null) {
			numberOfReceipts = receiptNL.getLength();
			for (int i=0; i<numberOfReceipts; i++) {
				Element receipt = (Element) receiptNL.item(i);
				// Only the first receipt with OpenReceiptFlag set is kept; any later open receipt
				// is not looked at.
				if (SCXmlUtil.getBooleanAttribute(receipt, "OpenReceiptFlag")) {
					hasOpenReceipt = true;
					openReceiptHeaderKey = SCXmlUtil.getAttribute(receipt, "ReceiptHeaderKey");
					break; // We care only about one receipt that is open; no point continuing further
				}
			}					
		}

		// Published on the root so callers can see which receipt, if any, is open; the key stays
		// empty when none is.
		SCXmlUtil.setAttribute(eOutput, "HasOpenReceipt", hasOpenReceipt);
		SCXmlUtil.setAttribute(eOutput, "OpenReceiptHeaderKey", openReceiptHeaderKey);


		// No open receipt: a container is modifiable only if IsReceived is not Y, compared
		// ignoring case.
		if (!hasOpenReceipt) {
			for (int i=0; i< contNL.getLength(); i++) {
				Element container = (Element)contNL.item(i);		
				boolean isModifiable = true;
				String isReceivedStr = container.getAttribute("IsReceived");
				if(isReceivedStr.equalsIgnoreCase("Y")) {
					isModifiable = false;
				}
				container.setAttribute("isModifiable", isModifiable+"");
			}
		} else if (numberOfReceipts == 1 && hasOpenReceipt) {
			// With exactly one receipt and that receipt open, every container is modifiable and
			// the received ones are tagged with that receipt's key.
			for (int i=0; i< contNL.getLength(); i++) {
				Element container = (Element)contNL.item(i);		
				container.setAttribute("isModifiable", "true");	
				String isReceivedStr = container.getAttribute("IsReceived");
				if(isReceivedStr.equalsIgnoreCase("Y")) {
					container.setAttribute("receiptHeaderKey",openReceiptHeaderKey);
				}
			}
		} else {
			// If more than one receipts exist for a shipment, need to get the
			// list of containers for open receipt, and set the flag based on that. 
			Element getReceiptLinesInput = SCXmlUtil.createDocument("ReceiptLine").getDocumentElement();
			// Several receipts with one open: the open receipt's lines are fetched for this
			// shipment, and their CaseIds identify which received containers belong to it.
			getReceiptLinesInput.setAttribute("ShipmentKey", shipmentKey);
			getReceiptLinesInput.setAttribute("ReceiptHeaderKey", openReceiptHeaderKey);
			Element getReceiptLinesOutput = (Element) SCUIMashupHelper.invokeMashup("isf.receiving.getReceiptLineList", getReceiptLinesInput, uiContext);

			Set<String> containersInOpenReceipt = new HashSet<String>();

			NodeList receiptLines = getReceiptLinesOutput.getElementsByTagName("ReceiptLine"); 
			for (int i=0; i<receiptLines.getLength(); i++) {
				Element line = (Element) receiptLines.item(i);
				containersInOpenReceipt.add(line.getAttribute("CaseId"));
			}

			for (int i=0; i< contNL.getLength(); i++) {
				Element container = (Element)contNL.item(i);		
				String containerSCM = container.getAttribute("ContainerScm");
				boolean isModifiable = true;
				String isReceivedStr = container.getAttribute("IsReceived");
				if(isReceivedStr.equalsIgnoreCase("Y")) {
					// A received container outside the open receipt is locked, while one inside it
					// stays modifiable and is tagged with the open receipt's key. Unreceived
					// containers stay modifiable.
					if (!containersInOpenReceipt.contains(containerSCM)) {
						isModifiable = false;
					} else {
						container.setAttribute("receiptHeaderKey",openReceiptHeaderKey);
					}
				}
				container.setAttribute("isModifiable", isModifiable+"");
			}
		}	

		// Second shipment lookup by the same key, used for DocumentType and EnterpriseCode;
		// nothing is set when it returns a void element.
		Element shipmentDetails = ISFReceivingUtils.getShipmentDetailsByShipmentKey(shipmentKey, uiContext);
		if (!SCUIUtils.isVoid(shipmentDetails)) {
			eOutput.setAttribute("DocumentType", shipmentDetails.getAttribute("DocumentType"));
			eOutput.setAttribute("EnterpriseCode", shipmentDetails.getAttribute("EnterpriseCode"));
		}

		for (int i=0; i< contNL.getLength(); i++) {
			Element container = (Element)contNL.item(i);		
			NodeList contDtlNL = container.getElementsByTagName("ContainerDetail");
			
			// Sets and flags are rebuilt per container so each summary covers only that
			// container's own details.
			Set<String> orderNumbers = new HashSet<String>();
			Set<String> dept = new HashSet<String>();
			boolean isInvRep =false;
			boolean isPick = false;
			boolean isSFS = false;

			for( int j = 0; j < contDtlNL.getLength(); j++ ) {
				Element contDtl = (Element)contDtlNL.item(j);
				Element shpLine = SCXmlUtil.getChildElement(contDtl, "ShipmentLine");
				Element orderLine = SCXmlUtil.getChildElement(shpLine, "OrderLine");

				Element chainedOL = SCXmlUtil.getChildElement(orderLine, "ChainedFromOrderLine");
				Element chainedOrder = SCXmlUtil.getChildElement(orderLine, "ChainedFromOrder");

				/* get all ChainedFromOrder Values at container level */ 
				if(!SCUtil.isVoid(chainedOrder)){
					orderNumbers.add(chainedOrder.getAttribute("OrderNo"));
				}
				
				/* get all Departments at this shipment line level */

				if (shpLine != null && !SCUtil.isVoid(shpLine.getAttribute("DepartmentDisplayDesc"))) {
					dept.add(shpLine.getAttribute("DepartmentDisplayDesc"));
				} else if (shpLine != null && !SCUtil.isVoid(shpLine.getAttribute("DepartmentCode"))) {
					dept.add(shpLine.getAttribute("DepartmentCode"));
				}
				
				// A chained order line with DeliveryMethod PICK sets isPick, any other delivery
				// method sets isSFS, and a line with no chained order line sets isInvRep.
				if (chainedOL != null && !SCUtil.isVoid(chainedOL)) {
					String delMethod =chainedOL.getAttribute("DeliveryMethod");
					if ("PICK".equals(delMethod)) {
						isPick = true;
					} else {
						isSFS = true;
					}
				} else {
					isInvRep = true;
				}
			}

			String allOrderNos = orderNumbers.toString();
			// Set.toString yields "[a, b]", so dropping the brackets gives "a, b"; an empty set
			// gives "[]" and thus an empty attribute. Element order follows the HashSet and is not
			// fixed.
			container.setAttribute("AllOrders", allOrderNos.substring(1, allOrderNos.indexOf("]")));
			
			String allDept = dept.toString();
			container.setAttribute("AllDepartments", allDept.substring(1, allDept.indexOf("]")));

			// get the Type<Element>
			String type = "";
			// Inventory mixed with any chained line gives MIXED, PICK together with another
			// chained method gives MIXED_CHAINED, and otherwise the single kind present wins. For
			// example, a PICK line plus a line of another method, with no unchained line, gives
			// MIXED_CHAINED; a container with no details sets no flag and falls through to INV.
			if (isInvRep && (isPick || isSFS)) {
				type = "MIXED";
			} else if (isPick && isSFS) {
				type = "MIXED_CHAINED";
			} else if (isPick) {
				type = "PICK";
			} else if (isSFS) {
				type = "SHP";
			} else {
				type = "INV";
			}

			container.setAttribute("Type", type);
		}

		if (cat.isVerboseEnabled()) {
			cat.verbose("eOutput in massageOutput:-" + SCXmlUtil.getString(eOutput));
		}

		return eOutput;
	}
}
