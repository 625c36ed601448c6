/* Stand-in for the outside framework's version registry: only the members this project calls; it reads Versions.xml in the folder named by the system property apidata.dir. */
package com.yantra.ycp.common;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

public class VersionManager {

	private static final Logger LOG = LoggerFactory.getLogger(VersionManager.class);

	private VersionManager() {
	}

	/**
	 * The root of Versions.xml (children with @Prefix, @Version, @Comment); an empty Versions
	 * element when the folder or file is missing.
	 */
	public static YFCElement getVersionsXML() {
		String dir = System.getProperty("apidata.dir");
		if (dir != null && dir.length() > 0) {
			Path file = Paths.get(dir, "Versions.xml");
			if (Files.isRegularFile(file)) {
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
					return YFCDocument.getDocumentFor(factory.newDocumentBuilder().parse(file.toFile())).getDocumentElement();
				} catch (Exception e) {
					throw new IllegalStateException("Cannot read " + file + ": " + e.getMessage(), e);
				}
			} else {
				LOG.debug("No {}", file);
			}
		}
		return YFCDocument.createDocument("Versions").getDocumentElement();
	}
}
