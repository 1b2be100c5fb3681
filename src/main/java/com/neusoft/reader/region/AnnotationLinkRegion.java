/*
 * Stores a note badge's text range and title, plus a link to its annotation region that is set
 * later; TouchStrategyB, C and D accept it by its class.
 */
package com.neusoft.reader.region;

/**
 * The note badge drawn beside annotated text; it leads to the annotation's region.
 */
public class AnnotationLinkRegion extends BaseRegion {

	public static final String NAME = "AnnotationLinkRegionSoul";

	private final String title;

	private TouchRegion annotationRegion;

	public AnnotationLinkRegion(int offset, int end, String title, String text) {
		super(offset, end, text);
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Set after construction, so getAnnotationRegion returns null until then.
	 */
	public void setAnnotationRegion(TouchRegion region) {
		annotationRegion = region;
	}

	public TouchRegion getAnnotationRegion() {
		return annotationRegion;
	}

	@Override
	public String getTypeName() {
		return NAME;
	}
}
