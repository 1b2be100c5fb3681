package com.neusoft.reader.region;

import com.neusoft.reader.ui.region.RegionStrategy;

/**
 * A region strategy that accepts regions by the class of their type: either only the listed
 * classes, or all but them.
 */
public abstract class TouchStrategy implements RegionStrategy {

	private final Class[] mTypes;

	private final boolean mExclude;

	protected TouchStrategy(Class[] types, boolean exclude) {
		mTypes = types;
		mExclude = exclude;
	}

	@Override
	public boolean accept(TouchRegion region) {
		if (region == null) {
			return false;
		}
		Object type = region.getType();
		boolean listed = false;
		for (int i = 0; i < mTypes.length; i++) {
			if (mTypes[i].isInstance(type)) {
				listed = true;
				break;
			}
		}
		return mExclude ? !listed : listed;
	}
}
