/*
 * Post-processes an order list for receiving. After the base mashup handling, each Order element
 * goes to the receivable-shipment lookup. The Shipment elements each lookup returns are gathered
 * into one new Shipments element, which is added to the output with a TotalNumberOfRecords count.
 * An output with no Order elements goes to the shipment-not-found error helper instead.
 */
package com.ibm.isf.receiving.shipment.mashups;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.ibm.isf.receiving.shipment.utils.ISFReceivingUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetOrderShipmentListForReceiving extends ISFBaseMashup {
	private static YFCLogCategory cat = YFCLogCategory.instance(ISFGetOrderShipmentListForReceiving.class.getName());
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {

		Element eOutput = super.massageOutput(outEl, mashupMetaData, uiContext);
		// A void result from the base class ends processing with null, so no receiving data is
		// added.
		if(SCUtil.isVoid(eOutput))
			return null;
		
		NodeList orderList = eOutput.getElementsByTagName("Order");
		// Summed during the lookup loop, so the total is known before any Shipment is copied. For
		// example, orders yielding 2 and 3 shipments give 5.
		int numberOfReceivableShipments=0;
		if(orderList.getLength() == 0){
			ISFMashupUtils.throwError("ApiError_noShipmentBarcodeTranslation","Shipment not found.");
		}else{
			// Holds one shipment list per order, in order sequence, so all lookups finish before
			// any copying starts.
			List<NodeList> receivableShipmentNodeList=new ArrayList<NodeList>();
			Element eReceivableShipments=SCXmlUtil.createDocument("Shipments").getDocumentElement();

			for(int i=0;i<orderList.getLength();i++){
				Element eReceivableShipmentsForOrder=ISFReceivingUtils.getReceivableShipmentsByOrder((Element)orderList.item(i),uiContext);
				NodeList shipmentNodeList=eReceivableShipmentsForOrder.getElementsByTagName("Shipment");
				receivableShipmentNodeList.add(shipmentNodeList);
				numberOfReceivableShipments+=shipmentNodeList.getLength();
			}
			Iterator<NodeList> itr=receivableShipmentNodeList.iterator();
			while(itr.hasNext()){
				NodeList shipNodeList=itr.next();
				for(int i=0;i<shipNodeList.getLength();i++){
					SCXmlUtil.importElement(eReceivableShipments, (Element)shipNodeList.item(i));
				}
			}
			eReceivableShipments.setAttribute("TotalNumberOfRecords", String.valueOf(numberOfReceivableShipments));
			// The merged Shipments element is added under the mashup output, next to the original
			// Order elements.
			SCXmlUtil.importElement(eOutput,eReceivableShipments);

		}

		if ( cat.isVerboseEnabled() )
		{
			cat.verbose("Mashup output is: " + SCXmlUtil.getString(eOutput));
		}
		return eOutput;
	}

}
