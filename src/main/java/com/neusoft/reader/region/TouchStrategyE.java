/*
 * Accepts non-null regions whose type is an instance of TextImageRegion.
 */
package com.neusoft.reader.region;

/**
 * Accepts only images.
 */
public class TouchStrategyE extends TouchStrategy {

	public TouchStrategyE() {
		super(new Class[] { TextImageRegion.class }, false);
	}
}
