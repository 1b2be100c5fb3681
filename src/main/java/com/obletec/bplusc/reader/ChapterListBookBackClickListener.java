/*
 * Back-button handler for ChapterListViewBook. It logs a tracking event for BookReader hosts,
 * dismisses through the host's ReaderActionCallback and then clears the loading indicator.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.book.BookReader;

class ChapterListBookBackClickListener implements View.OnClickListener {
	final ChapterListViewBook chapterListBook;

	ChapterListBookBackClickListener(ChapterListViewBook chapterListView) {
		chapterListBook = chapterListView;
	}

	@Override
	public void onClick(View v) {
		/** Track埋点 */
		if (null != chapterListBook.context && chapterListBook.context instanceof BookReader) {
			chapterListBook.logEvent("book_list_clickBack", "");
		}

		((ReaderActionCallback) chapterListBook.context).onReaderDismiss();
		chapterListBook.hideLoading();
	}
}
