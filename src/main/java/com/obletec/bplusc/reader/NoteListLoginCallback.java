/*
 * After login, requests one page of the chapter list view's notes. It creates the view's note load
 * task on first use and reuses it after that. It then builds a bundle with the content id, a start
 * counted from 1, and PAGE_SIZE as the count, shows the loading indicator, and starts the load.
 */
package com.obletec.bplusc.reader;

import android.os.Bundle;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadLoadTask;
import com.obletec.bplusc.logging.AppLogger;

/**
 * 登录后分页加载笔记列表的动作
 * 继承自LoginCallback2
 */
class NoteListLoginCallback extends LoginCallback2 {
    final ChapterListView chapterListView;
    
    /**
     * 登录后分页加载笔记列表的动作
     */
    NoteListLoginCallback(ChapterListView chapterListView) {
        this.chapterListView = chapterListView;
    }

    @Override
    public void execute() {
        if (this.chapterListView.noteSource == null) {
            this.chapterListView.noteSource = new RecentlyReadLoadTask(chapterListView.context,
                    this.chapterListView.contentId, this.chapterListView.handler);
        }
        Bundle bundle = new Bundle();
        bundle.putString("contentId", this.chapterListView.contentId);
        // When all notes fit on one page, the request starts at 1 and notePage is reset to 1.
        // Otherwise the start comes from notePage: with a page size of 20 and page 3, start is (3
        // - 1) * 20 + 1 = 41.
        if (this.chapterListView.totalNotes <= ChapterListView.PAGE_SIZE) {
            bundle.putInt("start", 1);
            this.chapterListView.notePage = 1;
        } else {
            bundle.putInt("start",
                    (this.chapterListView.notePage - 1) * ChapterListView.PAGE_SIZE + 1);
        }
        AppLogger.info("zc", "chapterlistview...1631....start="
                + bundle.getInt("start"));
        bundle.putInt("count", ChapterListView.PAGE_SIZE);
        chapterListView.showLoading();
        this.chapterListView.noteSource.load(bundle);
    }
}
