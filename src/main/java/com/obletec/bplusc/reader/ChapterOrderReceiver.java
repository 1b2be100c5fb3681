/*
 * Takes a chapter order number and, if it falls on another page of the list, records that page and
 * flags a reload for when the screen resumes.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ChapterOrderReceiver extends BroadcastReceiver {
    final BookChapterList chapterList;

    ChapterOrderReceiver(BookChapterList chapterList) {
        super();
        this.chapterList = chapterList;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing ORDER_NUM counts as 1, the first page; with 200 per page, order 401 gives 400
        // / 200 + 1 = page 3.
        int order = intent.getIntExtra("ORDER_NUM", 1);
        // 每页 200 章
        int page = (order - 1) / BookChapterList.PAGE_SIZE + 1;
        if (page != chapterList.currentPage) {
            chapterList.currentPage = page;
            chapterList.needReloadOnResume = true;
        }
    }
}
