package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadAdapter;

/**
 * Once logged in, asks for the content's bookmarks. The reply reaches the chapter list through its
 * handler, as request type 68.
 */
class BookmarkLoginCallback extends LoginCallback2 {
    final ChapterListView chapterList;

    BookmarkLoginCallback(ChapterListView chapterListView) {
        chapterList = chapterListView;
    }

    @Override
    public void execute() {
        chapterList.showLoading();
        // The bookmark source is built on first use; later requests refresh the same one.
        if (chapterList.bookmarkSource == null) {
            chapterList.bookmarkSource = new RecentlyReadAdapter(chapterList.context,
                    chapterList.contentId, chapterList.handler);
        } else {
            chapterList.bookmarkSource.refresh();
        }
    }
}
