/*
 * Runs on the looper of the thread that created it and reacts to two codes. Code 0 shows the
 * loading dialog. Code 1 swaps the chapter list block into the content layout and refreshes the
 * page, unless chapters are pending.
 */
package com.obletec.bplusc.reader.localbook;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obletec.bplusc.database.model.BookmarkItem;
import com.beldetix.client.R;

import java.util.ArrayList;

/**
 * Refresh content view when parse thread finish parsing chapters
 *
 */
class ChapterListHandler extends Handler {
    final LocalBookChapterListPage page;

    ChapterListHandler(LocalBookChapterListPage localBookChapterListPage) {
        super();
        page = localBookChapterListPage;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            page.showLoadingDialog();
            break;

        case 1:
            // A pending flag, set by cancelling or by selecting a chapter, drops this result
            // entirely.
            if (!page.chaptersPending) {
                page.clearHref = false;
                page.contentLayout.removeAllViews();
                page.contentLayout.addView(page.chapterListBlock);
                page.chapterListTab.setVisibility(View.VISIBLE);
                if (page.chapters == null) {
                    page.chapters = new ArrayList<BookmarkItem>();
                }
                // An empty or null chapter list gets one first-page entry at offset 0. clearHref
                // is set to true only in that case.
                if (page.chapters.size() == 0) {
                    page.clearHref = true;
                    page.chapters.add(new BookmarkItem(page.context.getString(R.string.chapter_first_page), 0L));
                }
                page.dismissLoadingDialog();
                page.refreshPage();
            }
            break;

        default:
            break;
        }
    }
}
