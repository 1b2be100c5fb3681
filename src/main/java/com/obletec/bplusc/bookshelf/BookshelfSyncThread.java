/*
 * Runs the bookmark merge off the calling thread, choosing the work by the updater's syncType and
 * reporting completion with the updater's update broadcast. Type 1 inserts the remote list into
 * the local shelf and updates cloud flags from the local list; type 2 merges both lists across all
 * three stores and then downloads covers; type 3 runs the two-store merge. Other types do nothing
 * and send no broadcast.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.ShelfBookmarkDb;
import com.obletec.bplusc.database.model.BookmarkList;

/**
 * 书签同步线程，根据同步类型同步书签数据
 */
class BookshelfSyncThread extends Thread {
    final BookshelfUpdater controller;
    final BookmarkDao bookshelfDao;
    final BookmarkList remoteList;
    final ShelfBookmarkDb cloudShelfDao;
    final BookmarkList localList;

    BookshelfSyncThread(BookshelfUpdater controller,
            BookmarkDao bookshelfDao,
            BookmarkList remoteList,
            ShelfBookmarkDb cloudShelfDao,
            BookmarkList localList) {
        this.controller = controller;
        this.bookshelfDao = bookshelfDao;
        this.remoteList = remoteList;
        this.cloudShelfDao = cloudShelfDao;
        this.localList = localList;
    }

    @Override
    public void run() {
        switch (controller.syncType) {
        case 1:
            bookshelfDao.insertBookmarks(remoteList);
            cloudShelfDao.updateUpdateFlags(localList);

            controller.sendUpdateBroadcast(true, 1);

            break;

        case 2:
            // The local list merges first with SYNC_CLOUD, so its missing books can reach the
            // cloud copy; the remote list then merges with SYNC_LOCAL, so its missing books can
            // reach the local shelf.
            controller.bookshelfSync.syncAllBookmarksBoth(localList,
                    controller.bookshelfSync.SYNC_CLOUD);
            controller.bookshelfSync.syncAllBookmarksBoth(remoteList,
                    controller.bookshelfSync.SYNC_LOCAL);

            controller.sendUpdateBroadcast(true, 2);

            controller.downloadCoverImages();

            break;

        case 3:
            controller.bookshelfSync.syncAllBookmarks(localList,
                    controller.bookshelfSync.SYNC_CLOUD);
            controller.bookshelfSync.syncAllBookmarks(remoteList,
                    controller.bookshelfSync.SYNC_LOCAL);

            controller.sendUpdateBroadcast(true, 3);
            break;

        default:
            break;
        }
        
        super.run();
    }
}
