/*
 * Applies list updates from ChapterListPage on the handler's thread: case 1 also puts the block
 * into chapterLayout and shows the chapter tab, while 2 and 3 only refresh the data. Each case
 * first makes sure the list has at least one entry.
 */
package com.obletec.bplusc.reader.pdf.chapterlist;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obletec.bplusc.database.model.BookmarkItem;
import com.beldetix.client.R;

import java.util.ArrayList;

class ChapterMessageHandler extends Handler {
	final ChapterListPage page;

	ChapterMessageHandler(ChapterListPage page) {
		super();
		this.page=page;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			page.chapterLayout.removeAllViews();
			page.chapterLayout.addView(page.chapterListBlock);
			page.chapterTab.setVisibility(View.VISIBLE);
			if (null == page.chapters) {
				page.chapters = new ArrayList();
			}
			// An empty list gets a single placeholder item named from chapter_first_page, added to
			// the list object itself.
			if (0 == page.chapters.size()) {
				page.chapters.add(new BookmarkItem(page.context
						.getString(R.string.chapter_first_page), 0L));
			}
			page.chapterListBlock.setChapters(page.chapters);
			break;
		case 2:
		case 3:
			if (null == page.chapters) {
				page.chapters = new ArrayList();
			}
			if (0 == page.chapters.size()) {
				page.chapters.add(new BookmarkItem(page.context
						.getString(R.string.chapter_first_page), 0L));
			}
			page.chapterListBlock.setChapters(page.chapters);
		}
	}
}
