package com.neusoft.html.parser.nodes;

import java.util.ArrayList;

/**
 * A list of elements with helpers for its ends.
 */
public class Elements extends ArrayList {

	/**
	 * Returns the first element, or null when the list is empty.
	 */
	public Element first() {
		return isEmpty() ? null : (Element) get(0);
	}

	/**
	 * Returns the last element, or null when the list is empty.
	 */
	public Element last() {
		return isEmpty() ? null : (Element) get(size() - 1);
	}
}
