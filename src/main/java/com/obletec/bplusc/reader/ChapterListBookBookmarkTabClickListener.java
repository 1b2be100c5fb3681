/*
 * Switches ChapterListViewBook to its bookmark tab. It ignores clicks while a BookReader host has
 * its chapter list closed, and refuses to switch when offline with no cached bookmarks. Otherwise
 * it starts a login check that runs ChapterListBookLoginTask, restyles the tabs, shows only the
 * bookmark layout, and for login types other than 4 creates or refreshes the bookmark source.
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadAdapter;
import com.beldetix.client.R;

class ChapterListBookBookmarkTabClickListener implements View.OnClickListener {
	final ChapterListViewBook chapterListBook;

	ChapterListBookBookmarkTabClickListener(ChapterListViewBook chapterListView) {
		chapterListBook = chapterListView;
	}

	@Override
	public void onClick(View v) {
		// A closed chapter list means the tabs are not on screen, so taps are dropped before
		// logging. Hosts that are not BookReader skip this check.
		if (null != chapterListBook.context && chapterListBook.context instanceof BookReader &&
				!((BookReader) chapterListBook.context).isChapterListOpen()) {
			return;
		}
		/** Track埋点 */
		if (null != chapterListBook.context && chapterListBook.context instanceof BookReader) {
			chapterListBook.logEvent("book_list_clickMark", "");
		}

		// 在线阅读时若没有网络或返回的bookmarks列表为空，在UI上显示未联网的情况
		if (!NetworkManager.getInstance(chapterListBook.context)
				.isNetworkAvailable()
				&& (chapterListBook.bookmarks == null
				|| (chapterListBook.bookmarks != null && chapterListBook.bookmarks
				.size() == 0))) {
			// In this case only the toast appears, and tabFlag, tab styling and layouts are left
			// unchanged. Example: offline with bookmarks of size 0 shows the toast; offline with
			// three cached bookmarks still opens the tab.
			Toast.makeText(chapterListBook.context,
					ErrorMessages.getMessage("-2"),
					Toast.LENGTH_SHORT).show();

		} else {
			chapterListBook.tabFlag = ChapterListView.TAB_FLAG_BOOK_MARKS;
			LoginHelper.checkLogin(chapterListBook.context, new ChapterListBookLoginTask(this));
			chapterListBook.bookmarkTab.setTextColor(chapterListBook.getResources().getColor(
					R.color.booklist_title_click_color));
			// Unlike ChapterListView, the selected tab gets only the click color and no bar
			// drawable.
			chapterListBook.bookmarkTab.setBackgroundDrawable(null);

			// Unselected tabs use the view's contentColor instead of a color resource.
			chapterListBook.noteTab.setTextColor(chapterListBook.contentColor);
			chapterListBook.noteTab.setBackgroundDrawable(null);
			
			chapterListBook.chapterListTab.setTextColor(chapterListBook.contentColor);
			chapterListBook.chapterListTab.setBackgroundDrawable(null);

			chapterListBook.chapterListLayout.setVisibility(View.GONE);
			chapterListBook.scrollView.setVisibility(View.GONE);
			chapterListBook.pageSwitcher.setVisibility(View.GONE);
			chapterListBook.chapterListBottom.setVisibility(View.GONE);
			chapterListBook.noteBottom.setVisibility(View.GONE);
			chapterListBook.hideNoteEmpty();
			chapterListBook.noteLayout.setVisibility(View.GONE);
			chapterListBook.bookmarkLayout.setVisibility(View.VISIBLE);
			// Login type 4 skips creating or refreshing the bookmark source here. The source is
			// built on first use with bookHandler and refreshed afterwards.
			if (LoginModel.getInstance().getLoginType() != 4) {
				if(chapterListBook.bookmarkSource == null) {
					chapterListBook.bookmarkSource = new RecentlyReadAdapter(
							chapterListBook.context, chapterListBook.contentId, chapterListBook.bookHandler);
				} else {
					chapterListBook.bookmarkSource.refresh();
				}
				if (!NetworkManager.getInstance(
						chapterListBook.context).isNetworkAvailable()
						&& !"1".equalsIgnoreCase(chapterListBook.contentType)) {
					// Offline with a content type other than "1", the empty bookmark state
					// replaces any note empty state.
					chapterListBook.hideNoteEmpty();
					chapterListBook.showBookmarkEmpty();
				}
			}
		}
	}
}
