/*
 * Switches ChapterListView to the note tab. Online, it resets to note page 1, starts a login that
 * loads notes, restyles the tabs and shows only the note layout with its bottom bar. Offline, it
 * only clears the loading indicator and may show an error toast.
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.reader.book.BookReader;
import com.beldetix.client.R;

class NoteTabClickListener implements View.OnClickListener {
	final ChapterListView chapterList;

	NoteTabClickListener(ChapterListView chapterListView) {
		chapterList = chapterListView;
	}

	@Override
	public void onClick(View v) {
		/** Track埋点 */
		if (null != chapterList.context && chapterList.context instanceof BookReader) {
			chapterList.logEvent("book_list_clickNote", "");
		}

		// tabFlag changes even offline, while the visible layouts stay on the previous tab.
		chapterList.tabFlag = ChapterListView.TAB_FLAG_BOOK_NOTES;
		// 没有网络时，在UI上显示未联网的情况
		if (!NetworkManager.getInstance(chapterList.context).isNetworkAvailable()) {
			chapterList.hideLoading();
			// The toast appears only when showErrors is true; loading is cleared either way.
			if (chapterList.showErrors) {
				Toast.makeText(chapterList.context,
						ErrorMessages.getMessage("-2"),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			chapterList.setMultiDownloadVisibility(chapterList.tabFlag);
			// Paging always restarts from the first page before login runs.
			chapterList.notePage = (1);
			chapterList.login();

			chapterList.noteTab.setTextColor(chapterList.getResources()
					.getColor(R.color.booklist_title_click_color));
			chapterList.noteTab.setBackgroundDrawable(chapterList.getResources().getDrawable(
					R.drawable.tab_select_bar));

			chapterList.bookmarkTab.setTextColor(chapterList.getResources()
					.getColor(R.color.booklist_title_text_color));
			chapterList.bookmarkTab.setBackgroundDrawable(null);

			chapterList.chapterListTab.setTextColor(chapterList.getResources()
					.getColor(R.color.booklist_title_text_color));
			chapterList.chapterListTab.setBackgroundDrawable(null);

			chapterList.chapterListLayout.setVisibility(View.GONE);
			chapterList.scrollView.setVisibility(View.GONE);
			// The page switcher is hidden when the tab is entered; paging notes relies on
			// ChapterPageChangeListener once it is shown again.
			chapterList.pageSwitcher.setVisibility(View.GONE);
			chapterList.chapterListBottom.setVisibility(View.GONE);
			chapterList.noteBottom.setVisibility(View.VISIBLE);
			chapterList.hideBookmarkEmpty();
			chapterList.bookmarkLayout.setVisibility(View.GONE);
			chapterList.noteLayout.setVisibility(View.VISIBLE);
		}
	}
}
