/*
 * Runs after login to request one page of notes for the current content. It builds a bundle with
 * contentId, a 1-based start index and a count of PAGE_SIZE, and hands it to the shared
 * noteSource.
 */
package com.obletec.bplusc.reader;

import android.os.Bundle;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadLoadTask;

class ChapterListLoadTask2 extends LoginCallback2 {
    final ChapterListViewBook book;

    ChapterListLoadTask2(ChapterListViewBook book) {
        this.book = book;
    }

    // 请求笔记
    @Override
    public void execute() {
        // Created on first use and then reused for later pages; results go to bookHandler.
        if (book.noteSource == null) {
            book.noteSource = new RecentlyReadLoadTask(book.context,
                    book.contentId, book.bookHandler);
        }
        Bundle noteBundle = new Bundle();
        noteBundle.putString("contentId", book.contentId);

        // If every note fits on one page, start is forced to 1 and notePage reset. Otherwise start
        // = (notePage-1)*PAGE_SIZE+1, so page 3 with a PAGE_SIZE of 10 gives 21.
        if (book.totalNotes <= ChapterListView.PAGE_SIZE) {
            noteBundle.putInt("start", 1);
            book.notePage = 1;
        } else {
            noteBundle
                    .putInt("start", (book.notePage - 1)
                            * ChapterListView.PAGE_SIZE
                            + 1);
        }
        AppLogger.info("zc", "chapterlistview...1631...."
                + "start="+noteBundle.getInt("start"));
        noteBundle.putInt("count", ChapterListView.PAGE_SIZE);

        book.noteSource.load(noteBundle);

    }
}
