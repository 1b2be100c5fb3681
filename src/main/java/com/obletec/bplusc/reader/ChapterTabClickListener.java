/*
 * Switches ChapterListView to the chapter tab. It sets tabFlag, styles this tab as selected with
 * the bar drawable and resets the other two, shows the chapter layout, scroll view and bottom bar,
 * hides the bookmark and note views with their empty states, and then calls showChapterList.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.beldetix.client.R;

class ChapterTabClickListener implements View.OnClickListener {
	final ChapterListView chapterList;

	ChapterTabClickListener(ChapterListView chapterListView) {
		chapterList = chapterListView;
	}

	@Override
	public void onClick(View v) {
		// tabFlag must be updated first, because setMultiDownloadVisibility receives it.
		chapterList.tabFlag = ChapterListView.TAB_FLAG_CHAPTER_LIST;
		chapterList.setMultiDownloadVisibility(chapterList.tabFlag);
		chapterList.chapterListTab.setBackgroundDrawable(chapterList.getResources().getDrawable(R.drawable.tab_select_bar));
		chapterList.chapterListTab.setTextColor(chapterList.getResources()
				.getColor(R.color.booklist_title_click_color));

		chapterList.bookmarkTab.setTextColor(chapterList.getResources()
				.getColor(R.color.booklist_title_text_color));
		chapterList.bookmarkTab.setBackgroundDrawable(null);

		chapterList.noteTab.setTextColor(chapterList.getResources()
				.getColor(R.color.booklist_title_text_color));
		chapterList.noteTab.setBackgroundDrawable(null);
		chapterList.chapterListLayout.setVisibility(View.VISIBLE);

		chapterList.scrollView.setVisibility(View.VISIBLE);
		chapterList.chapterListBottom.setVisibility(View.VISIBLE);
		chapterList.noteBottom.setVisibility(View.GONE);
		chapterList.bookmarkLayout.setVisibility(View.GONE);
		chapterList.noteLayout.setVisibility(View.GONE);
		chapterList.hideBookmarkEmpty();
		chapterList.hideNoteEmpty();
		// Called last, once the chapter views are visible.
		chapterList.showChapterList();
	}
}
