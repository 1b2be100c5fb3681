package com.neusoft.reader.region;

/**
 * Accepts annotations and their badges.
 */
public class TouchStrategyC extends TouchStrategy {

	public TouchStrategyC() {
		super(new Class[] { AnnotationRegion.class, AnnotationLinkRegion.class }, false);
	}
}
