/*
 * Marks a selected text range; TouchStrategyB accepts it.
 */
package com.neusoft.reader.region;

/**
 * A span of selected text.
 */
public class TextSpan extends BaseRegion {

	public static final String NAME = "TextSpanSoul";

	/**
	 * start becomes the base offset, which getOffset returns.
	 */
	public TextSpan(int start, int end, String text) {
		super(start, end, text);
	}

	@Override
	public String getTypeName() {
		return NAME;
	}
}
