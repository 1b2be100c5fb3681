/*
 * Switches ChapterListViewBook back to its chapter tab. It ignores taps while a BookReader host
 * has the chapter list closed, restyles the tabs, shows the chapter layout with its scroll view
 * and bottom bar, and hides the bookmark and note views along with their empty states. For
 * BookReader hosts it then calls loginAndShowNotes.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.book.BookReader;
import com.beldetix.client.R;

class ChapterListBookChapterTabClickListener implements View.OnClickListener {
	final ChapterListViewBook chapterListBook;

	ChapterListBookChapterTabClickListener(ChapterListViewBook chapterListView) {
		chapterListBook = chapterListView;
	}

	@Override
	public void onClick(View v) {
		// Same guard as the bookmark tab, so hidden tabs cannot change state.
		if (null != chapterListBook.context && chapterListBook.context instanceof BookReader &&
				!((BookReader) chapterListBook.context).isChapterListOpen()) {
			return;
		}

		// tabFlag must change before setMultiDownloadVisibility reads it.
		chapterListBook.tabFlag = ChapterListView.TAB_FLAG_CHAPTER_LIST;
		chapterListBook.setMultiDownloadVisibility(chapterListBook.tabFlag);
		chapterListBook.chapterListTab.setBackgroundDrawable(null);
		chapterListBook.chapterListTab.setTextColor(chapterListBook.getResources().getColor(
				R.color.booklist_title_click_color));
				
		chapterListBook.bookmarkTab.setTextColor(chapterListBook.contentColor);
		chapterListBook.bookmarkTab.setBackgroundDrawable(null);

		chapterListBook.noteTab.setTextColor(chapterListBook.contentColor);
		chapterListBook.noteTab.setBackgroundDrawable(null);
		chapterListBook.chapterListLayout.setVisibility(View.VISIBLE);

		chapterListBook.scrollView.setVisibility(View.VISIBLE);
		chapterListBook.chapterListBottom.setVisibility(View.VISIBLE);
		chapterListBook.noteBottom.setVisibility(View.GONE);
		chapterListBook.bookmarkLayout.setVisibility(View.GONE);
		chapterListBook.noteLayout.setVisibility(View.GONE);

		chapterListBook.hideBookmarkEmpty();
		chapterListBook.hideNoteEmpty();
		// Called after the layouts are visible so the refreshed chapter list is shown.
		chapterListBook.updateView();
		if(null != chapterListBook.context && chapterListBook.context instanceof BookReader){
			chapterListBook.loginAndShowNotes();
		}
	}
}
