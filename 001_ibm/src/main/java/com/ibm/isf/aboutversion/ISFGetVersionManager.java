/*
 * Builds a Versions document for the UI from the platform's version registry. Each entry with
 * prefix "isf" becomes an ISFVersion element, and its Version attribute is also split into a build
 * version and number. Each "ysc" entry becomes an AddtionalVersion element carrying only Comment
 * and Version. Entries with any other prefix are dropped.
 */
package com.ibm.isf.aboutversion;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.ycp.common.VersionManager;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ISFGetVersionManager implements ISCUIMashup {

	@Override
	public Object execute(Object input, SCUIMashupMetaData md, SCUIContext ctx) {
		YFCElement versions = VersionManager.getVersionsXML();
		Document doc = SCXmlUtil.createDocument("Versions");
		Element ele = doc.getDocumentElement();
		// Round-trips the YFC element through its string form to get a W3C DOM element that
		// SCXmlUtil can walk.
		Element getRespEle = YFCDocument.getDocumentFor(versions.getString()).getDocument()
				.getDocumentElement();

		List<Element> versionElem = SCXmlUtil.getChildrenList(getRespEle);
		Iterator<Element> itr = versionElem.iterator();
		while (itr.hasNext()) {
			Element elemVersion = itr.next();
			String prefix = SCXmlUtil.getAttribute(elemVersion, "Prefix");
			if (prefix.equals("isf")) {
				String buildInfo = SCXmlUtil.getAttribute(elemVersion, "Version");
				// For "10.0 (1234)" this gives BuildVersion "10.0" and BuildNumber "1234". The
				// regex strips only a leading "(" and a trailing ")", and with fewer than two
				// tokens both stay empty.
				String[] values = buildInfo.split(" ");
				String buildVersion = "";
				String buildNumber = "";
				if (!SCUtil.isVoid(values) && values.length >= 2) {
					buildVersion = values[0];
					buildNumber = (values[1]).replaceAll("^\\(|\\)$", "");
				}
				
				Element version = SCXmlUtil.createChild(ele, "ISFVersion");
				Element versn = SCXmlUtil.createChild(version, "Version");
				versn.setAttribute("Comment", SCXmlUtil.getAttribute(elemVersion, "Comment"));
				versn.setAttribute("Version", SCXmlUtil.getAttribute(elemVersion, "Version"));
				versn.setAttribute("BuildVersion", buildVersion);
				versn.setAttribute("BuildNumber", buildNumber);
			
			} else if (prefix.equals("ysc")) {
				Element otherversion = SCXmlUtil.createChild(ele, "AddtionalVersion");
				Element versn = SCXmlUtil.createChild(otherversion, "Version");
				versn.setAttribute("Comment",
						SCXmlUtil.getAttribute(elemVersion, "Comment"));
				versn.setAttribute("Version",
						SCXmlUtil.getAttribute(elemVersion, "Version"));
			}
			// Pointing at the new root here is what makes the method return the built document.
			// With no entries the loop never runs, and the parsed registry root is returned
			// instead.
			getRespEle = doc.getDocumentElement();
		}
		return getRespEle;

	}

}
