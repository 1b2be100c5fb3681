/*
 * Handles a tap on the abstract tab by recording a tracking event when the host is a BookReader,
 * then asking the chapter list to open its web page.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.book.BookReader;

class AbstractTabClickListener implements View.OnClickListener {
	final ChapterListView chapterList;

	AbstractTabClickListener(ChapterListView chapterListView) {
		chapterList = chapterListView;
	}

	@Override
	public void onClick(View v) {
		/** Track埋点 */
		if (null != chapterList.context && chapterList.context instanceof BookReader) {
			// Logging is skipped for any other host, but the web page still opens.
			chapterList.logEvent("book_list_clickAbst", "");
		}

		chapterList.openWebPage();
	}
}
