package com.neusoft.reader.region;

/**
 * The underlined text of a reader's note. When the note has no text of its own it also has a
 * link region, the small note badge drawn at its start.
 */
public class AnnotationRegion extends BaseRegion {

	public static final String NAME = "AnnotationRegionSoul";

	private final String title;

	private TouchRegion linkRegion;

	public AnnotationRegion(int offset, int end, String title, String text) {
		super(offset, end, text);
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setLinkRegion(TouchRegion region) {
		linkRegion = region;
	}

	public TouchRegion getLinkRegion() {
		return linkRegion;
	}

	/**
	 * The region that belongs with this one, that is the link region.
	 */
	public TouchRegion getRegion() {
		return linkRegion;
	}

	@Override
	public String getTypeName() {
		return NAME;
	}
}
