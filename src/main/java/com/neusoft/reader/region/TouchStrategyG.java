package com.neusoft.reader.region;

/**
 * Accepts every region but bookmarks.
 */
public class TouchStrategyG extends TouchStrategy {

	public TouchStrategyG() {
		super(new Class[] { BookMarkRegion.class }, true);
	}
}
