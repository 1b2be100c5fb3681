package com.neusoft.reader.region;

/**
 * The place of a bookmark on a page.
 */
public class BookMarkRegion extends BaseRegion {

	public static final String NAME = "BookMarkRegionSoul";

	public BookMarkRegion(int offset, int end, String text) {
		super(offset, end, text);
	}

	@Override
	public String getTypeName() {
		return NAME;
	}
}
