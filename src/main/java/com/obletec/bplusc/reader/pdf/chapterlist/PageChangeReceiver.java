/*
 * Receives page changes and highlights the last chapter whose page is at or before the broadcast
 * "currentpage" extra; the scan assumes chapters are ordered by page.
 */
package com.obletec.bplusc.reader.pdf.chapterlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.database.model.BookmarkItem;

class PageChangeReceiver extends BroadcastReceiver {
	final LocalBookChapterListBlock block;

	PageChangeReceiver(LocalBookChapterListBlock block) {
		super();
		this.block = block;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equalsIgnoreCase("CHAPTER_LIST_PAGE")) {
			Bundle bundle = intent.getExtras();
			int currentpage = bundle.getInt("currentpage");
			int position = 0;
			while (position < block.chapters.size()) {
				BookmarkItem pendingChapter = (BookmarkItem) block.chapters
						.get(position);
				if (currentpage < pendingChapter.page) {
					break;
				}
				position++;
			}

			// The scan stops at the first chapter past the current page, so one step back gives
			// the match; for pages 0, 5 and 12 with currentpage 7, it stops at 2 and selects 1.
			if (position > 0) {
				position--;
			}
			block.adapter.setSelectedPosition(position);
			block.adapter.notifyDataSetInvalidated();
		}
	}
}
