/*
 * Chooses which response node path BookmarkParser reads bookmark entries from.
 */
package com.obletec.bplusc.bookshelf;

public enum BookmarkFetchType
{
	GetUserBookmark,
	GetNewBookmark,
}
