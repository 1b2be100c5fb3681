package com.obletec.bplusc.reader.mag;

import java.util.List;

import com.obletec.bplusc.reader.BookmarkListCallback;

/**
 * Receives the ids of the user's collected contents and marks the magazine as collected when its
 * id is among them.
 */
class BookmarkLoadCallback implements BookmarkListCallback {
    final MagazineReader reader;

    BookmarkLoadCallback(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void onBookmarksLoaded(List bookmarks) {
        reader.favoriteIds = bookmarks;
        if (reader.toolsBar != null) {
            reader.toolsBar.setFavorited(bookmarks != null && reader.contentId != null
                    && bookmarks.contains(reader.contentId));
        }
    }
}
