package com.neusoft.reader.ui.region;

import com.neusoft.reader.region.TouchRegion;

/**
 * Decides which touch regions a search on a page may return.
 */
public interface RegionStrategy {

	boolean accept(TouchRegion region);
}
