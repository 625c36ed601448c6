/* Stand-in for the outside web framework's mashup registry and mashup call. A base mashup file
 * defines ids, an incremental file adds its children and attributes to an id, an override file
 * replaces the definition. Extension files are loaded before the base files, so an override
 * stands whatever base file comes later, and an incremental file applies to its id whenever that
 * is defined, before or after it. A call makes a new instance of the mashup's class, runs it and
 * applies the data providers to the output of the outermost call. */
package com.sterlingcommerce.ui.web.framework.helpers;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.SCUIMashupException;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.extensions.ISCUIMashup;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.platform.helpers.SCUIAdditionalDataProviderHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SCUIMashupHelper {

	private static final Logger LOG = LoggerFactory.getLogger(SCUIMashupHelper.class);

	private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

	private static final Map<String, SCUIMashupMetaData> MASHUPS = new ConcurrentHashMap<String, SCUIMashupMetaData>();

	private static final Set<String> OVERRIDES = ConcurrentHashMap.newKeySet();

	private static final Map<String, List<Element>> INCREMENTS = new ConcurrentHashMap<String, List<Element>>();

	public static void loadMashupXml(String path, ServletContext servletContext) {
		for (Element mashup : read(path, servletContext)) {
			if (!OVERRIDES.contains(mashup.getAttribute("id"))) {
				define(mashup);
			}
		}
	}

	public static void loadIncrementalMashupExtnXml(String path, ServletContext servletContext) {
		for (Element mashup : read(path, servletContext)) {
			INCREMENTS.computeIfAbsent(mashup.getAttribute("id"), id -> new CopyOnWriteArrayList<Element>()).add(mashup);
			SCUIMashupMetaData base = MASHUPS.get(mashup.getAttribute("id"));
			if (base != null) {
				addTo(base.getMashupElement(), mashup);
			}
		}
	}

	public static void loadOverrideMashupXml(String path, ServletContext servletContext) {
		for (Element mashup : read(path, servletContext)) {
			OVERRIDES.add(mashup.getAttribute("id"));
			define(mashup);
		}
	}

	/** Defines the mashup with the incremental files already loaded for its id. */
	private static void define(Element mashup) {
		for (Element increment : INCREMENTS.getOrDefault(mashup.getAttribute("id"), new ArrayList<Element>())) {
			addTo(mashup, increment);
		}
		MASHUPS.put(mashup.getAttribute("id"), new SCUIMashupMetaData(mashup));
	}

	private static void addTo(Element target, Element increment) {
		NamedNodeMap attrs = increment.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr attr = (Attr) attrs.item(i);
			target.setAttribute(attr.getName(), attr.getValue());
		}
		for (Element child : SCXmlUtil.getChildrenList(increment)) {
			target.appendChild(target.getOwnerDocument().importNode(child, true));
		}
	}

	private static List<Element> read(String path, ServletContext servletContext) {
		InputStream in = servletContext.getResourceAsStream(path);
		Document doc = in == null ? null : SCXmlUtil.createFromStream(in);
		if (doc == null) {
			throw new SCUIException("Unable to read mashup file " + path);
		}
		LOG.debug("Loading mashups from {}", path);
		return SCXmlUtil.getChildren(doc.getDocumentElement(), "mashup");
	}

	public static SCUIMashupMetaData getMashupMetaData(String mashupId) {
		SCUIMashupMetaData metaData = MASHUPS.get(mashupId);
		if (metaData == null) {
			SCUIMashupException ex = new SCUIMashupException("Mashup not found: " + mashupId);
			ex.setAttribute("mashupid", mashupId);
			throw ex;
		}
		return metaData;
	}

	public static Object invokeMashup(String mashupId, Node input, SCUIContext uiContext) {
		SCUIMashupMetaData metaData = getMashupMetaData(mashupId);
		ISCUIMashup mashup;
		try {
			mashup = (ISCUIMashup) Class.forName(metaData.getMashupClass(), true,
					Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			SCUIMashupException ex = new SCUIMashupException("Mashup class cannot be made: " + metaData.getMashupClass());
			ex.setAttribute("mashupid", mashupId);
			throw ex;
		}
		LOG.debug("Invoking mashup {}", mashupId);
		Object output;
		int[] depth = DEPTH.get();
		depth[0]++;
		try {
			output = mashup.execute(input, metaData, uiContext);
			// The data providers enrich what is handed back to the page: the output of the outermost
			// call, not the outputs of the calls the providers make themselves (those run one deeper).
			if (depth[0] == 1 && output instanceof Element) {
				SCUIAdditionalDataProviderHelper.addAdditionalData(uiContext, (Element) input, (Element) output);
			}
		} finally {
			depth[0]--;
		}
		return output;
	}
}
