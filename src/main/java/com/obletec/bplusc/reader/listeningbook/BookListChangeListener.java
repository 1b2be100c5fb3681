/*
 * Receives the loaded bookmark list, stores it on the activity, and sets the title bar's collected
 * state from it. The activity fields it reads and writes are shared with the other listeners in
 * this package.
 */
package com.obletec.bplusc.reader.listeningbook;

import com.obletec.bplusc.database.ShelfBookmarkDb;
import com.obletec.bplusc.reader.BookmarkListCallback;

import java.util.List;

/**
 * BookmarkListCallback的实现，在书签列表加载后更新界面。
 */
class BookListChangeListener implements BookmarkListCallback {
    
    final ListeningBookActivity activity;
    
    BookListChangeListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBookmarksLoaded(List shelfEntities) {
        activity.favoriteContents = shelfEntities;
        // Without a title bar, the list is still stored but no collected state is shown.
        if (activity.titleBar != null) {
            // Collected is true when the shelf database reports contentId as on the shelf, or when
            // the loaded list contains contentId. A null list or null contentId skips the list
            // check.
            if (ShelfBookmarkDb.getInstance(activity.appContext).isOnShelf(activity.contentId) || 
                    (activity.favoriteContents != null && activity.contentId != null && activity.favoriteContents.contains(activity.contentId))) {
                activity.titleBar.setCollected(true);                
            } else {
                activity.titleBar.setCollected(false);
            }
        }
    }
}
