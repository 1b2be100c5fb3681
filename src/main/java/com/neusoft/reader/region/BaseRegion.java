package com.neusoft.reader.region;

import com.neusoft.reader.ui.region.RegionType;

/**
 * A region type that covers a range of the page text, from offset up to end (exclusive).
 */
public abstract class BaseRegion implements RegionType {

	protected int offset;

	protected int end;

	protected String text;

	public BaseRegion(int offset, int end, String text) {
		this.offset = offset;
		this.end = end;
		this.text = text;
	}

	public int getOffset() {
		return offset;
	}

	public int getEnd() {
		return end;
	}

	public String getText() {
		return text;
	}

	@Override
	public abstract String getTypeName();
}
