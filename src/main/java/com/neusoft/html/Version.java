package com.neusoft.html;

/**
 * Layout versions. Pages of the 2013-06 layout start with their extra annotations filled; the
 * 2013-10 layout fills them on demand.
 */
public enum Version {
	LAYOUT_2013_06,
	LAYOUT_2013_10
}
