/*
 * Accepts non-null regions whose type is an AnnotationLinkRegion instance, subclasses included.
 */
package com.neusoft.reader.region;

/**
 * Accepts only annotation badges.
 */
public class TouchStrategyD extends TouchStrategy {

	public TouchStrategyD() {
		super(new Class[] { AnnotationLinkRegion.class }, false);
	}
}
