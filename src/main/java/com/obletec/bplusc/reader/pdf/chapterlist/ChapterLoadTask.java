/*
 * Runnable, run on a worker thread, that walks the document starting from document.d() and
 * following document.d(h) until it yields 0. Each value becomes a BookmarkItem built from e(h) and
 * f(h), and the finished list is cached on the page and shown.
 */
package com.obletec.bplusc.reader.pdf.chapterlist;

import com.obletec.bplusc.database.model.BookmarkItem;
import com.foxit.exception.memoryException;

import java.util.ArrayList;

class ChapterLoadTask implements Runnable {
	final ChapterListPage page;

	ChapterLoadTask(ChapterListPage page) {
		this.page=page;
	}

	public void run() {
		ArrayList<BookmarkItem> chapters = new ArrayList<BookmarkItem>();
		int chapterh = page.document.d();
		while (0 != chapterh) {
			int pageNum = page.document.e(chapterh);
			String title = null;
			try {
				title = page.document.f(chapterh);
			} catch (memoryException e) {
				e.printStackTrace();
			}
			chapters.add(new BookmarkItem(title, pageNum, 0L));
			chapterh = page.document.d(chapterh);
		}

		page.documentChapters = chapters;
		page.showDocumentChapters();
	}
}
