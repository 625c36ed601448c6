/* Stand-in for the outside framework's trace registry: only the members this project calls; it keeps the registered values per thread and logs them. */
package com.yantra.yfc.log;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YFCLogRegistry {

	private static final Logger LOG = LoggerFactory.getLogger(YFCLogRegistry.class);

	/** What is registered for the current thread (request), by key. */
	private static final ThreadLocal<Map<String, String>> ENTRIES = ThreadLocal.withInitial(LinkedHashMap::new);

	private YFCLogRegistry() {
	}

	public static void add(String key, String value) {
		ENTRIES.get().put(key, value);
		LOG.debug("Trace registry: {} = {} added", key, value);
	}

	/** Removes the key when it still holds the given value. */
	public static void remove(String key, String value) {
		Map<String, String> entries = ENTRIES.get();
		if (value == null ? entries.containsKey(key) && entries.get(key) == null : value.equals(entries.get(key))) {
			entries.remove(key);
		}
		if (entries.isEmpty()) {
			ENTRIES.remove();
		}
		LOG.debug("Trace registry: {} = {} removed", key, value);
	}
}
