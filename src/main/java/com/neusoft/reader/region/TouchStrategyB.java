package com.neusoft.reader.region;

/**
 * Accepts the regions that carry text: selections, annotations and their badges.
 */
public class TouchStrategyB extends TouchStrategy {

	public TouchStrategyB() {
		super(new Class[] { TextSpan.class, AnnotationRegion.class, AnnotationLinkRegion.class }, false);
	}
}
