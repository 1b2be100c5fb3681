/*
 * Runs after a successful login check for the bookmark tab of ChapterListView, and only for
 * content type "1". When the host is a BookReader, bookmarks come from its local history list and
 * go straight to handleResult. For any other host, bookmarks are fetched through a
 * RecentlyReadAdapter that reports to the view's handler. If there is no network, it hides the
 * loading indicator instead.
 */
package com.obletec.bplusc.reader;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadAdapter;

import java.util.ArrayList;

class BookmarkLoginTask extends LoginCallback2 {
	final BookmarkTabClickListener tabClickListener;

	BookmarkLoginTask(BookmarkTabClickListener tabClick) {
		tabClickListener = tabClick;
	}

	@Override
	public void execute() {
		// Content types other than "1" do nothing here.
		if ("1".equalsIgnoreCase(tabClickListener.chapterList.contentType)) {
			if (tabClickListener.chapterList.context instanceof BookReader) {
				ArrayList bookmarkList = ((BookReader) tabClickListener.chapterList.context)
						.getHistoryList();
				// An empty history list becomes null; a null or non-empty list is stored as is.
				tabClickListener.chapterList.bookmarks = (bookmarkList != null && bookmarkList.size() == 0) ? null
						: bookmarkList;
				tabClickListener.chapterList.setBookmarks(tabClickListener.chapterList.bookmarks);
				// Reports result "0" with message 68 so the local list goes straight through
				// handleResult.
				tabClickListener.chapterList.handleResult("0", ChapterListView.REQUEST_TYPE_GET_BOOKMARK, null);
			} else {
				// 在线阅读时若没有网络，在UI上显示未联网的情况
				if (!NetworkManager
						.getInstance(tabClickListener.chapterList.context).isNetworkAvailable()) {
					// The loading indicator is cleared even when the error toast is suppressed
					// because showErrors is false.
					tabClickListener.chapterList.hideLoading();
					if (tabClickListener.chapterList.showErrors) {
						Toast.makeText(tabClickListener.chapterList.context,
								ErrorMessages
										.getMessage("-2"),
								Toast.LENGTH_SHORT).show();
					}

				} else {
					tabClickListener.chapterList.showLoading();
					// The adapter is built once and kept on the view. Later logins refresh the
					// same instance rather than creating another.
					if (tabClickListener.chapterList.bookmarkSource == null) {
						tabClickListener.chapterList.bookmarkSource = new RecentlyReadAdapter(
								tabClickListener.chapterList.context,
								tabClickListener.chapterList.contentId,
								tabClickListener.chapterList.handler);
					} else {
						tabClickListener.chapterList.bookmarkSource.refresh();
					}
				}
			}
		}
	}
}
