/* Stand-in for the outside web framework's batch mashup call: each leaf runs as a single mashup
 * call would, and gets its output. */
package com.sterlingcommerce.ui.web.platform.utils;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.platform.handlers.SCUIXAPIMashupLeaf;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class SCUIXAPIMashupUtils {

	public static SCUIMashupMetaData getMashupMetadata(SCUIContext uiContext, String mashupId) {
		return SCUIMashupHelper.getMashupMetaData(mashupId);
	}

	public static void invokeMultiXAPICall(SCUIContext uiContext, String resourceId, ArrayList<SCUIXAPIMashupLeaf> leaves) {
		for (SCUIXAPIMashupLeaf leaf : leaves) {
			leaf.setOutputElement((Element) SCUIMashupHelper.invokeMashup(leaf.getMashupId(), leaf.getInputElement(), uiContext));
		}
	}
}
