/*
 * Covers the confirm-shipment step after packing. The ship helper selects the pack answers and
 * prefixes isf.containerpack. to any id not starting with isf.shipment. Tests check per-carrier
 * package counts, container tracking URLs and weight units, the failure count when every packed
 * shipment of a carrier is confirmed, and the manifest close flags.
 */
package com.ibm.isf.outboundShipment.confirmShipment;

import static com.sterlingcommerce.baseutil.SCXmlUtil.getXpathAttribute;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.isf.ISFWeb;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ISFConfirmShipmentTest {

	/**
	 * Ids already under isf.shipment, as in the manifest test, pass unchanged; the rest get the
	 * container pack prefix.
	 */
	static Element ship(String id, String input) throws Exception {
		ISFWeb.answers("pack");
		return ISFWeb.mashup(id.startsWith("isf.shipment") ? id : "isf.containerpack." + id, input);
	}

	@Test
	void packagesAreCountedPerCarrierSkippingThoseWithoutOne() throws Exception {
		Element out = ship("getPackagelistForSCAC", "<Container><Shipment ShipNode=\"Store1\"/></Container>");
		// TotalContainers counts all three containers, and the first carrier shows its name with 2
		// packages.
		assertEquals("3", out.getAttribute("TotalContainers"));
		assertEquals("United Parcel|2", getXpathAttribute(out, "Carriers/Carrier[1]/@DisplaySCAC") + "|" + getXpathAttribute(out, "Carriers/Carrier[1]/@TotalPackages"));
		assertEquals("other_carrier_desc", getXpathAttribute(out, "Carriers/Carrier[2]/@DisplaySCAC"));
	}

	@Test
	void containersToShipShowTrackingUrlAndWeightUnit() throws Exception {
		Element out = ship("confirmShipmentGetShipmentContainerList", "<Container isTrackingURLRequired=\"Yes\"><Shipment ShipNode=\"Store1\"/></Container>");
		assertEquals("http://track/TN1", getXpathAttribute(out, "Container[1]/@TrackingURL"));
		assertEquals("LBS|Pounds", getXpathAttribute(out, "Container[1]/@ActualWeightUOM") + "|" + getXpathAttribute(out, "Container[2]/@UomDescription"));
	}

	@Test
	void everyPackedShipmentOfTheCarrierIsConfirmedAndFailuresCounted() throws Exception {
		assertEquals("2", ship("shipmentListByScacMashup", "<Shipment SCAC=\"UPS\" DocumentType=\"0001\"/>").getAttribute("TotalFailures"));
	}

	@Test
	void manifestsAreClosedWhenAllContainersWereAdded() throws Exception {
		Element out = ship("isf.shipment.ship-packages.confirmShipment_addContainersToManifestAndConfirm", "<Container><Shipment SCAC=\"UPS\"/></Container>");
		// Both CloseManifestCalled and CloseManifestSuccess are Y once every container has been
		// added.
		assertEquals("Y|Y", out.getAttribute("CloseManifestCalled") + "|" + out.getAttribute("CloseManifestSuccess"));
	}
}
