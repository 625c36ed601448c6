package com.ibm.isf.core.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that holds at most the given number of entries; when it is full, the entry used
 * least recently makes room. The data provider caches are static and shared by all requests,
 * so every operation is synchronized.
 */
public class ISFSimpleCache<K, V> {

	private final Map<K, V> entries;

	public ISFSimpleCache(final int maxEntries) {
		entries = new LinkedHashMap<K, V>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > maxEntries;
			}
		};
	}

	public synchronized V put(K key, V value) {
		return entries.put(key, value);
	}

	public synchronized V get(K key) {
		return entries.get(key);
	}

	public synchronized boolean containsKey(K key) {
		return entries.containsKey(key);
	}

	public synchronized void clear() {
		entries.clear();
	}
}
