/*
 * Handles clicks by doing nothing, so a view with this listener takes the click without any
 * effect.
 */
package com.obletec.bplusc.reader;

import android.view.View;

class ChapterListBookNoOpClickListener implements View.OnClickListener {
	final ChapterListViewBook chapterListBook;
	
	ChapterListBookNoOpClickListener(ChapterListViewBook chapterListView) {
		chapterListBook = chapterListView;
	}

	@Override
	public void onClick(View v) {
		//consume the event
	}
}
