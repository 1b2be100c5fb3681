/*
 * Keeps attribute pairs in insertion order under lower-cased names, so lookups, puts and removals
 * ignore case; a null key reads as absent and is never stored.
 */
package com.neusoft.html.parser.nodes;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes of an element in source order. Keys are kept in lower case, so lookups ignore
 * case.
 */
public class Attributes {

	private final Map mAttributes = new LinkedHashMap();

	public String get(String key) {
		return key == null ? null : (String) mAttributes.get(key.toLowerCase());
	}

	public void put(String key, String value) {
		if (key != null) {
			// Putting a key again replaces its value but keeps its first position in the order.
			mAttributes.put(key.toLowerCase(), value);
		}
	}

	public boolean hasKey(String key) {
		return key != null && mAttributes.containsKey(key.toLowerCase());
	}

	public void remove(String key) {
		if (key != null) {
			mAttributes.remove(key.toLowerCase());
		}
	}

	public int size() {
		return mAttributes.size();
	}

	public void clear() {
		mAttributes.clear();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Iterator it = mAttributes.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// Two pairs give ' class="a" id="b"', each pair with a leading space.
			sb.append(' ').append(entry.getKey()).append("=\"").append(entry.getValue()).append('"');
		}
		return sb.toString();
	}
}
