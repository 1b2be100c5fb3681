/*
 * Switches ChapterListView to its bookmark tab. It records a tracking event for BookReader hosts,
 * sets tabFlag and starts a login check that runs BookmarkLoginTask. It then restyles all three
 * tabs, leaves only the bookmark layout visible and creates or refreshes the bookmark source.
 * Finally it shows a no-network state when offline for any content type other than "1".
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadAdapter;
import com.beldetix.client.R;

class BookmarkTabClickListener implements View.OnClickListener {
	final ChapterListView chapterList;

	BookmarkTabClickListener(ChapterListView chapterListView) {
		chapterList = chapterListView;
	}

	@Override
	public void onClick(View v) {
		/** Track埋点 */
		if (null != chapterList.context && chapterList.context instanceof BookReader) {
			chapterList.logEvent("book_list_clickMark", "");
		}

		// tabFlag must be set before setMultiDownloadVisibility, which receives it, and before any
		// result arrives, so that the result is treated as bookmark data.
		chapterList.tabFlag = ChapterListView.TAB_FLAG_BOOK_MARKS;
		chapterList.setMultiDownloadVisibility(chapterList.tabFlag);
		LoginHelper.checkLogin(chapterList.context, new BookmarkLoginTask(this));

		// The selected tab gets the click color and the selection bar. The other two get the
		// normal color and no background.
		chapterList.bookmarkTab.setTextColor(chapterList.getResources()
				.getColor(R.color.booklist_title_click_color));
		chapterList.bookmarkTab.setBackgroundDrawable(chapterList.getResources().getDrawable(
				R.drawable.tab_select_bar));

		chapterList.noteTab.setTextColor(chapterList.getResources()
				.getColor(R.color.booklist_title_text_color));
		chapterList.noteTab.setBackgroundDrawable(null);

		chapterList.chapterListTab.setTextColor(chapterList.getResources()
				.getColor(R.color.booklist_title_text_color));
		chapterList.chapterListTab.setBackgroundDrawable(null);

		// The page switcher and both bottom bars are hidden, so the bookmark tab has no paging
		// controls.
		chapterList.chapterListLayout.setVisibility(View.GONE);
		chapterList.scrollView.setVisibility(View.GONE);
		chapterList.pageSwitcher.setVisibility(View.GONE);
		chapterList.chapterListBottom.setVisibility(View.GONE);
		chapterList.noteBottom.setVisibility(View.GONE);
		chapterList.hideNoteEmpty();
		chapterList.noteLayout.setVisibility(View.GONE);
		chapterList.bookmarkLayout.setVisibility(View.VISIBLE);

		// This runs whatever the login outcome, so the source exists even before BookmarkLoginTask
		// runs.
		if (chapterList.bookmarkSource == null) {
			chapterList.bookmarkSource = new RecentlyReadAdapter(chapterList.context, chapterList.contentId, chapterList.handler);
		} else {
			chapterList.bookmarkSource.refresh();
		}

		/* 离线阅读时不对进行网络可用性校验，若有网络，尝试获取书签 */
		if (!NetworkManager.getInstance(chapterList.context).isNetworkAvailable()
				&& !"1".equalsIgnoreCase(chapterList.contentType)) {
			// Content type "1" never reaches this toast, even offline.
			Toast.makeText(chapterList.context,
					ErrorMessages.getMessage("-2"),
					Toast.LENGTH_SHORT).show();
			chapterList.hideNoteEmpty();
			chapterList.showBookmarkEmpty();
		}
	}
}
