package com.obletec.bplusc.reader.pdf.chapterlist;

import com.obletec.bplusc.database.model.BookmarkItem;

/**
 * Listener notified when an item of the chapter list is clicked.
 */
public interface OnChapterClickListener {

	/**
	 * The item can be the placeholder added when the list was empty.
	 */
	void onChapterClick(BookmarkItem item);

}
