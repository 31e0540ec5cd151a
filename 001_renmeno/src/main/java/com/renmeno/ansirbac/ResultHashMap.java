/*
 * Wraps a Hashtable and forwards every Map call to it, except get, which turns a missing key into
 * Boolean false. Because Hashtable rejects null keys and values, no stored value is null, so a
 * null from the inner get means the key is absent.
 */
package com.renmeno.ansirbac;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class ResultHashMap implements Map {

	private Map myMap;

	public ResultHashMap() {
		myMap = new Hashtable();
	}

	public void clear() {
		myMap.clear();
	}

	public boolean containsKey(Object key) {
		return myMap.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return myMap.containsValue(value);
	}

	public Set entrySet() {
		return myMap.entrySet();
	}

	/**
	 * For example, after put("p", Boolean.TRUE), get("p") gives true and get("q") gives false;
	 * containsKey("q") still reports false, so it tells absent keys apart. get(null) throws,
	 * because Hashtable rejects null keys.
	 */
	public Object get(Object key) {
		Object result = myMap.get(key);
		if (result == null) {
			// unknown keys are reported as not granted
			return new Boolean(false);
		}
		return myMap.get(key);
	}

	public boolean isEmpty() {
		return myMap.isEmpty();
	}

	public Set keySet() {
		return myMap.keySet();
	}

	public Object put(Object key, Object value) {
		return myMap.put(key, value);
	}

	public void putAll(Map t) {
		myMap.putAll(t);
	}

	public Object remove(Object key) {
		return myMap.remove(key);
	}

	public int size() {
		return myMap.size();
	}

	public Collection values() {
		return myMap.values();
	}

}
