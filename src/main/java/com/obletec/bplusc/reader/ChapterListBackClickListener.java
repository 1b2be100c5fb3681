/*
 * Closes the reader from the chapter list's back button. It logs a tracking event for BookReader
 * hosts, tells the host to dismiss, then hides the loading indicator.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.book.BookReader;

class ChapterListBackClickListener implements View.OnClickListener {
	final ChapterListView chapterList;

	ChapterListBackClickListener(ChapterListView chapterListView) {
		chapterList = chapterListView;
	}

	@Override
	public void onClick(View v) {
		/** Track埋点 */
		if (null != chapterList.context && chapterList.context instanceof BookReader) {
			chapterList.logEvent("book_list_clickBack", "");
		}

		((ReaderActionCallback) chapterList.context).onReaderDismiss();
		chapterList.hideLoading();
	}
}
