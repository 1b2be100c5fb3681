/*
 * Starts a batch download of the selected chapters. It logs a tracking event named after
 * contentType "2" or "5", looks up the book's downloaded entries, resets the batch counters,
 * queues the selection and then recounts chapters.
 */
package com.obletec.bplusc.reader;

import android.view.View;

class DownloadButtonClickListener implements View.OnClickListener {
    final BookChapterList chapterList;

    DownloadButtonClickListener(BookChapterList chapterList) {
        super();
        this.chapterList = chapterList;
    }

    @Override
    public void onClick(View v) {
        if (null != chapterList.contentType
                && chapterList.contentType.equalsIgnoreCase("2")) {
            chapterList.startTrackOnEvent("booktown_com_mulDow", "");
        }
        if (null != chapterList.contentType
                && chapterList.contentType.equalsIgnoreCase("5")) {
            chapterList.startTrackOnEvent("booktown_lis_mulDow", "");
        }
        chapterList.findDownloadedEntry(chapterList.contentId);

        // The counters are zeroed before downloadSelectedChapters, so each batch counts from zero.
        chapterList.skippedNum = 0;
        chapterList.addedNum = 0;
        chapterList.queuedNum = 0; // 批量下载已下载的次数

        chapterList.downloadSelectedChapters();
        chapterList.countChapters();
    }
}
