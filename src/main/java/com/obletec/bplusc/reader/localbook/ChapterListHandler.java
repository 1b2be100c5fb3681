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
    final LocalBookChapterListPage reader;

    ChapterListHandler(LocalBookChapterListPage localBookChapterListPage) {
        super();
        reader = localBookChapterListPage;
    }

    @Override
    public void handleMessage(Message msg) {
        // 0 shows the loading dialog. 1 rebuilds the list unless chaptersPending is set, which
        // cancel and chapter selection both do.
        switch (msg.what) {
        case 0:
            reader.showLoadingDialog();
            break;

        case 1:
            if (!reader.chaptersPending) {
                reader.clearHref = false;
                reader.contentLayout.removeAllViews();
                reader.contentLayout.addView(reader.chapterListBlock);
                reader.chapterListTab.setVisibility(View.VISIBLE);
                if (reader.chapters == null) {
                    reader.chapters = new ArrayList<BookmarkItem>();
                }
                // A null or empty list gets a single first-page entry at offset 0, and clearHref
                // records that it was added here.
                if (reader.chapters.size() == 0) {
                    reader.clearHref = true;
                    reader.chapters.add(new BookmarkItem(reader.context.getString(R.string.chapter_first_page), 0L));
                }
                reader.dismissLoadingDialog();
                reader.refreshPage();
            }
            break;

        default:
            break;
        }
    }
}
