package com.ibm.isf.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.isf.ISFWeb;
import com.sterlingcommerce.baseutil.SCXmlUtil;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ISFCoreTest {

	@Test
	void aboutShowsTheBuildVersionAndNumber() throws Exception {
		ISFWeb.answers("core");
		Element versions = ISFWeb.mashup("isf.aboutversion.getVersionManager", "<Versions/>");
		assertEquals("10.0", SCXmlUtil.getXpathAttribute(versions, "ISFVersion/Version/@BuildVersion"));
		assertEquals("123", SCXmlUtil.getXpathAttribute(versions, "ISFVersion/Version/@BuildNumber"));
		assertEquals("9.5", SCXmlUtil.getXpathAttribute(versions, "AddtionalVersion/Version/@Version"));
	}
}
