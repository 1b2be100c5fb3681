/*
 * Builds the paged note request once login has succeeded. It creates the note loader on first use,
 * bound to the view's handler, then sends contentId, a 1-based start index and PAGE_SIZE as the
 * count.
 */
package com.obletec.bplusc.reader;

import android.os.Bundle;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadLoadTask;

/**
 * 登录后分页请求笔记列表
 */
class ChapterListLoadTask extends LoginCallback2 {
	final ChapterListView chapterList;

	ChapterListLoadTask(ChapterListView chapterListView) {
		chapterList = chapterListView;
	}

	@Override
	public void execute() {
		if (chapterList.noteSource == null) {
			chapterList.noteSource = new RecentlyReadLoadTask(chapterList.context, chapterList.contentId, chapterList.handler);
		}

		Bundle bundle = new Bundle();
		bundle.putString("contentId", chapterList.contentId);
		// When all notes fit in one page, start is forced to 1 and notePage is reset to 1 to
		// match.
		if ((chapterList.totalNotes) <= ChapterListView.PAGE_SIZE) {
			bundle.putInt("start", (1));
			chapterList.notePage = (1);
		} else {
			// start is 1-based: notePage 3 gives 2 * PAGE_SIZE + 1, the first note of the third
			// page.
			bundle.putInt("start", ((chapterList.notePage) - 1) * ChapterListView.PAGE_SIZE + 1);
		}

		AppLogger.info("zc", "chapterlistview...1631....start=" + bundle.getInt("start"));

		bundle.putInt("count", ChapterListView.PAGE_SIZE);
		chapterList.noteSource.load(bundle);
	}
}
