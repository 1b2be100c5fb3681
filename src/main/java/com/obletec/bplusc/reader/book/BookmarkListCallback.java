/*
 * Receives the loaded bookmark list for a BookReader, stores it on the reader, and enables or
 * disables the tools bar's note button depending on whether the current book is on the shelf.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.database.ShelfBookmarkDb;

import java.util.List;

class BookmarkListCallback implements com.obletec.bplusc.reader.BookmarkListCallback {

	final BookReader reader;
	
	BookmarkListCallback(BookReader reader) {
		this.reader = reader;
	}

	@Override
    public void onBookmarksLoaded(List bookmarks) {
        // Results that arrive after the reader has started finishing are dropped, so no views of a
        // closing screen are touched.
        if(reader.finishing) {
            return;
        }

        // The list is stored before the check below, which reads it back from the reader; a null
        // list skips the contains test.
        reader.bookshelfIds = bookmarks;
        // The note button is enabled when the book is on the shelf
        if (ShelfBookmarkDb.getInstance(reader.context).isOnShelf(reader.contentId)
                || (reader.bookshelfIds != null && reader.contentId != null && reader.bookshelfIds
                        .contains(reader.contentId))) {
        	reader.toolsBar.setNoteEnabled(true);
        }
        else {
        	reader.toolsBar.setNoteEnabled(false);
        }
    }

}
