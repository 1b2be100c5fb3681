/*
 * Accepts non-null regions whose type is a BookMarkRegion instance; TouchStrategyG excludes
 * exactly these.
 */
package com.neusoft.reader.region;

/**
 * Accepts only bookmarks.
 */
public class TouchStrategyF extends TouchStrategy {

	public TouchStrategyF() {
		super(new Class[] { BookMarkRegion.class }, false);
	}
}
