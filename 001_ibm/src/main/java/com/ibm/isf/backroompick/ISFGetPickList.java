/*
 * Turns a shipment line list into a SIM pick request whose pick tasks are grouped by source
 * location. massageOutput runs the parent's output handling, then getPickRequest looks up a pick
 * request in SIM using the shipment key of the first line. If SIM returns nothing, it creates one
 * with a requested product per shipment line. Both paths fill a map from ShipmentLineKey to its
 * shipment line element. stampAdditionalAttributes uses that map to copy item details onto each
 * pick task, then moves each task under a pickLocations element matching its sourceLocationId. The
 * map is created inside each massageOutput call, so nothing is carried between requests.
 */
package com.ibm.isf.backroompick;

import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.mashups.utils.ISFSIMUtils;
import com.ibm.isf.outboundShipment.common.ISFGetShipmentLineList;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * The mashup's output becomes the pick request element (possibly null) instead of the shipment
 * line list.
 */
public class ISFGetPickList extends ISFGetShipmentLineList{
	
	private final YFCLogCategory logger = YFCLogCategory
			.instance(ISFGetPickList.class);
	
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext){
		super.massageOutput(outEl, mashupMetaData, uiContext);
		// A void shipment line list yields null rather than an empty pick request.
		if(!SCUIUtils.isVoid(outEl)){
			if(logger.isDebugEnabled()){
				logger.debug("Inside massageOutput");
				logger.debug("Original output of ISFGetPickList is : "+SCXmlUtil.getString(outEl));
			}
			/**
			 * 1. get the SIM pick request by the shipment key as reference id
			 * 2. if there is none, create a pick request in SIM
			 * 3. group the pick tasks of the pick request by source location
			 */
			HashMap<String,Element> shipmentLineItemMap = new HashMap<String,Element>();
			// The map is filled as a side effect of this call, on both the lookup path and the
			// create path.
			Element pickRequest = getPickRequest(outEl, uiContext,shipmentLineItemMap);
			// Works in place on pickRequest and returns nothing; a null pickRequest or empty map
			// makes it a no-op.
			stampAdditionalAttributes(pickRequest,shipmentLineItemMap);
			if(logger.isDebugEnabled()){
				logger.debug("Inside massageOutput");
				logger.debug("Final output of ISFGetPickList is : "+(SCUIUtils.isVoid(pickRequest)?"":SCXmlUtil.getString(pickRequest)));
			}
			return pickRequest;
		}
		return null;
	}


	private Element getPickRequest(Element shipmentLines, SCUIContext uiContext, HashMap<String,Element> shipmentLineItemMap ){
		
		if(logger.isDebugEnabled()){
			logger.debug("Inside getPickRequest");
		}
		Element pickRequest = null;
		// Only the first child line is read, so every line is taken to belong to the same
		// shipment.
		String shipmentKey = getShipmentKey(shipmentLines);
		if(!SCUIUtils.isVoid(shipmentKey)){
			// The shipment key serves as the SIM reference id, so a later call for the same
			// shipment finds the request created here instead of creating another.
			String urlQueryParam = "referenceId="+shipmentKey;
			pickRequest = ISFSIMUtils.getPickRequestFromSim(uiContext, urlQueryParam);
			if(logger.isDebugEnabled()){
				logger.debug("Get pick request returned : "+(SCUIUtils.isVoid(pickRequest)?"":SCXmlUtil.getString(pickRequest)));
			}
			// An empty lookup result means no pick request exists yet for this shipment, so one is
			// created; createPickRequest fills the map itself.
			if(ISFMashupUtils.isElementEmpty(pickRequest)){ //there wasn't a sim pickrequest corresponding to the reference shipment id
				pickRequest = createPickRequest(shipmentKey, shipmentLines, uiContext,shipmentLineItemMap);
				
			}else{ // the pick request already exists for this reference id, return the one from sim
				// The lookup result wraps the matches, so only its first child is used; any
				// further pick requests for the same reference id are ignored.
				Element firstPickRequestElem = SCXmlUtil.getFirstChildElement(pickRequest);
				if(!SCUIUtils.isVoid(firstPickRequestElem)){
					// Reparsing gives the pick request its own document, so the XPath search and
					// the child elements appended later in stampAdditionalAttributes act on this
					// request alone.
					pickRequest = SCXmlUtil.createFromString(SCXmlUtil.getString(firstPickRequestElem)).getDocumentElement();
				}
				if(logger.isDebugEnabled()){
					logger.debug("POST pick request returned : "+(SCUIUtils.isVoid(pickRequest)?"":SCXmlUtil.getString(pickRequest)));
				}
				// On this path the map must be filled here, because createPickRequest, which would
				// otherwise fill it, was skipped.
				populateShipmentLineItemMap(shipmentLineItemMap,shipmentLines);
			}
		}else if(logger.isDebugEnabled()){
			logger.debug("couldn't find shipment key");
		}
		return pickRequest;
		
	}


	/**
	 * Reads the first child element whatever its tag, and returns null when there is none.
	 */
	private String getShipmentKey(Element shipmentLines) {
		Element shipmentLine = SCXmlUtil.getFirstChildElement(shipmentLines);
		if(!SCUIUtils.isVoid(shipmentLine)){
			if(logger.isDebugEnabled()){
				logger.debug("Inside getShipmentKey, ShipmentKey is : " + SCXmlUtil.getAttribute(shipmentLine, "ShipmentKey"));
			}
			return SCXmlUtil.getAttribute(shipmentLine, "ShipmentKey");
		}
		return null;
	}


	/**
	 * Create a sim pickrequest with a requested product for every shipment line
	 * requestProductReferenceId = line key
	 */
	private Element createPickRequest(String shipmentKey, Element shipmentLines, SCUIContext uiContext,HashMap<String,Element> shipmentLineItemMap){
		ArrayList<Element> shipmentLineList = SCXmlUtil.getChildren(shipmentLines, "ShipmentLine");
		Element pickRequest = null;
		// With no ShipmentLine children nothing is sent to SIM, and null is returned.
		if(!SCUIUtils.isVoid(shipmentLineList) && shipmentLineList.size()>0){
			Element inputElem = SCXmlUtil.createDocument("Input").getDocumentElement();
			SCXmlUtil.setAttribute(inputElem, "referenceId", shipmentKey);
			Element eCurrentUser = ISFMashupUtils.getCurrentUserFromSession(uiContext);
			// assignedToUserId is sent only when a user is found in the session.
			if (!SCUIUtils.isVoid(eCurrentUser)) {
				String loggedInUserId = eCurrentUser.getAttribute("Loginid");
				SCXmlUtil.setAttribute(inputElem, "assignedToUserId", loggedInUserId);
			}
			if(logger.isDebugEnabled()){
				logger.debug("iterating over shipmentlines");
			}
			Iterator<Element> shipmentItr = shipmentLineList.iterator();
			while(shipmentItr.hasNext()){
				Element shipmentLine = shipmentItr.next();
				if(logger.isDebugEnabled()){
					logger.debug("ShipmentLineKey is : "+SCXmlUtil.getAttribute(shipmentLine, "ShipmentLineKey"));
				}
				// A repeated ShipmentLineKey replaces the earlier line in the map, so only the
				// last such line supplies item details.
				shipmentLineItemMap.put(SCXmlUtil.getAttribute(shipmentLine, "ShipmentLineKey"), shipmentLine);
				Element reqProducts = SCXmlUtil.createChild(inputElem,"requestedProducts");
				SCXmlUtil.setAttribute(reqProducts, "requestedQuantity", SCXmlUtil.getAttribute(shipmentLine, "Quantity"));
				// The line key set here comes back on each pick task as requestProductReferenceId,
				// which is how stampAdditionalAttributes finds the matching shipment line.
				SCXmlUtil.setAttribute(reqProducts, "requestProductReferenceId", SCXmlUtil.getAttribute(shipmentLine, "ShipmentLineKey"));
				addProductInfo(reqProducts,shipmentLine);
				addInventoryInfo(reqProducts,shipmentLine);
			}
			if(logger.isDebugEnabled()){
				logger.debug("Before creating pick request in SIM:");
				logger.debug("Input to post pick-request is : "+(SCUIUtils.isVoid(inputElem)?"":SCXmlUtil.getString(inputElem)));
			}
			pickRequest = ISFSIMUtils.createPickRequestInSim(uiContext, inputElem);
		}
		return pickRequest;
	}
	
	
	private void addProductInfo(Element reqProducts, Element shipmentLine){
		// Item id and unit of measure come from OrderLine/ItemDetails under the shipment line, not
		// from the line itself.
		Element itemElem =SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(shipmentLine, "OrderLine"), "ItemDetails");
		SCXmlUtil.setAttribute(reqProducts, "productId", SCXmlUtil.getAttribute(itemElem, "ItemID"));
		SCXmlUtil.setAttribute(reqProducts, "unitOfMeasure", SCXmlUtil.getAttribute(itemElem, "UnitOfMeasure"));
	}
	
	private void addInventoryInfo(Element reqProducts, Element shipmentLine){
		SCXmlUtil.setAttribute(reqProducts, "productClass",SCXmlUtil.getAttribute(shipmentLine, "ProductClass"));
		SCXmlUtil.setAttribute(reqProducts, "segment",SCXmlUtil.getAttribute(shipmentLine, "Segment"));
		SCXmlUtil.setAttribute(reqProducts, "segmentType",SCXmlUtil.getAttribute(shipmentLine, "SegmentType"));
		Element invetoryAttElem = SCXmlUtil.getChildElement(shipmentLine, "ShipmentLineInvAttRequest");
		// Batch and lot numbers are sent only when the line carries a ShipmentLineInvAttRequest
		// element.
		if(!SCUIUtils.isVoid(invetoryAttElem)){
			SCXmlUtil.setAttribute(reqProducts, "batchNo",SCXmlUtil.getAttribute(invetoryAttElem, "BatchNo"));
			SCXmlUtil.setAttribute(reqProducts, "lotNo",SCXmlUtil.getAttribute(invetoryAttElem, "LotNumber"));
		}
	}
	
	private void populateShipmentLineItemMap(HashMap<String,Element> shipmentLineItemMap, Element outEl) {
		ArrayList<Element> shipmentLineList = SCXmlUtil.getChildren(outEl, "ShipmentLine");
		if(!SCUIUtils.isVoid(shipmentLineList) && shipmentLineList.size()>0){
			if(logger.isDebugEnabled()){
				logger.debug("iterating over shipmentlines");
			}
			Iterator<Element> shipmentItr = shipmentLineList.iterator();
			while(shipmentItr.hasNext()){
				Element shipmentLine = shipmentItr.next();
				if(logger.isDebugEnabled()){
					logger.debug("Adding shipmentlinekey : "+SCXmlUtil.getAttribute(shipmentLine, "ShipmentLineKey"));
				}
				shipmentLineItemMap.put(SCXmlUtil.getAttribute(shipmentLine, "ShipmentLineKey"), shipmentLine);
			}
		}
	}
	private void stampAdditionalAttributes(Element pickRequest, HashMap<String,Element> shipmentLineItemMap){
		if(!SCUIUtils.isVoid(pickRequest) && !SCUIUtils.isVoid(shipmentLineItemMap)){
			// Only direct pickTasks children are collected; the list is built before the loop, so
			// removing tasks below does not change which ones are visited.
			ArrayList<Element> pickTaskList = SCXmlUtil.getChildren(pickRequest, "pickTasks");
			if(!SCUIUtils.isVoid(pickTaskList) && pickTaskList.size()>0){
				if(logger.isDebugEnabled()){
					logger.debug("iterating over pickTaskList");
				}
				Iterator<Element> pickTaskItr = pickTaskList.iterator();
				while(pickTaskItr.hasNext()){
					Element pickTask = pickTaskItr.next();
					String refId = SCXmlUtil.getAttribute(pickTask, "requestProductReferenceId");
					// Tasks without a reference id, or whose id is not in the map, get no item
					// details but are still grouped by location.
					if(!SCUIUtils.isVoid(refId) && !SCUIUtils.isVoid(shipmentLineItemMap.get(refId))){
						if(logger.isDebugEnabled()){
							logger.debug("Adding shipment line to map : "+refId);
						}
						SCXmlUtil.importElement(pickTask,SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(shipmentLineItemMap.get(refId), "OrderLine"), "ItemDetails"));
					}
					/**
					 * Now create the pick location in the output and add this to it
					 */
					String sourceLocation = SCXmlUtil.getAttribute(pickTask, "sourceLocationId");
					// Tasks with no source location all go into one group with locationId
					// "not_available".
					sourceLocation = SCUIUtils.isVoid(sourceLocation)?"not_available":sourceLocation;
					if(logger.isDebugEnabled()){
						logger.debug("source location : "+sourceLocation);
					}
					
					// The first task at a location creates its pickLocations element, and later
					// tasks reuse it; for example, tasks at A, B, A give two groups, with A
					// holding two tasks.
					Element pickLocation = SCXmlUtil.getXpathElement(pickRequest, "//PickRequest/pickLocations[@locationId='"+sourceLocation+"']");
					if(SCUIUtils.isVoid(pickLocation)){
						if(logger.isDebugEnabled()){
							logger.debug("pick location not found : "+sourceLocation);
						}
						pickLocation = SCXmlUtil.createChild(pickRequest, "pickLocations");
						SCXmlUtil.setAttribute(pickLocation, "locationId", sourceLocation);
					}
					
					// A copy goes under the location and the original is removed, so each task
					// appears once, inside its group.
					SCXmlUtil.importElement(pickLocation, SCXmlUtil.getCopy(pickTask));
					SCXmlUtil.removeNode(pickTask);
				}
			}
		}
	}

}
