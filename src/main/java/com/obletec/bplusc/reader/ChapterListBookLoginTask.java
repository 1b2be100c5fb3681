/*
 * Runs after the login check started by the bookmark tab of ChapterListViewBook. It resets tabFlag
 * and the multi-download visibility to the bookmark tab, then acts only for content type "1". For
 * a BookReader host it either shows loading or feeds the local history into handleResult. For
 * other hosts it either reports no network or loads through a RecentlyReadAdapter tied to
 * bookHandler.
 */
package com.obletec.bplusc.reader;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadAdapter;

import java.util.ArrayList;

class ChapterListBookLoginTask extends LoginCallback2 {
	final ChapterListBookBookmarkTabClickListener clickListener;

	ChapterListBookLoginTask(ChapterListBookBookmarkTabClickListener listener) {
		clickListener = listener;
	}

	@Override
	public void execute() {
		// tabFlag is set again here because login completes later, after other tabs may have been
		// selected.
		clickListener.chapterListBook.tabFlag = ChapterListView.TAB_FLAG_BOOK_MARKS;
		clickListener.chapterListBook.setMultiDownloadVisibility(clickListener.chapterListBook.tabFlag);
		if ("1".equalsIgnoreCase(clickListener.chapterListBook.contentType)) {

			if (clickListener.chapterListBook.context instanceof BookReader) {
				// When the reader reports recently read data, only the loading indicator is shown
				// and the history list is not read here.
				if (BookReader.getInstance() != null
						&& BookReader.getInstance().hasRecentlyRead()) {
					clickListener.chapterListBook.showLoading();
				} else {
					ArrayList bookmarkList = ((BookReader) clickListener.chapterListBook.context)
							.getHistoryList();
					// An empty history list is stored as null. It then goes through handleResult
					// with result "0" and message 68.
					clickListener.chapterListBook.bookmarks = (bookmarkList != null && bookmarkList.size() == 0) ? null
							: bookmarkList;
					clickListener.chapterListBook.setBookmarks(clickListener.chapterListBook.bookmarks);
					clickListener.chapterListBook
							.handleResult("0", ChapterListView.REQUEST_TYPE_GET_BOOKMARK, null);
				}
			} else {
				// 在线阅读时若没有网络，在UI上显示未联网的情况
				if (!NetworkManager.getInstance(clickListener.chapterListBook.context).isNetworkAvailable()) {
					// Offline, loading stops, and the toast appears only when showErrors is true.
					clickListener.chapterListBook.hideLoading();
					if (clickListener.chapterListBook.showErrors) {
						Toast.makeText(clickListener.chapterListBook.context,
								ErrorMessages.getMessage("-2"),
								Toast.LENGTH_SHORT).show();
					}

				} else {
					clickListener.chapterListBook.showLoading();
					// The source is created with bookHandler, the same handler the click listener
					// uses, so results reach the same place either way.
					if (clickListener.chapterListBook.bookmarkSource == null) {
						clickListener.chapterListBook.bookmarkSource = new RecentlyReadAdapter(
								clickListener.chapterListBook.context,
								clickListener.chapterListBook.contentId,
								clickListener.chapterListBook.bookHandler);
					} else {
						clickListener.chapterListBook.bookmarkSource.refresh();
					}
				}
			}
		}
	}
}
