/*
 * Handles a tap on a row by passing its BookmarkItem to the block's chapter listener, if one is
 * set, and then moving the adapter's highlight to that row and forcing the list to redraw.
 */
package com.obletec.bplusc.reader.pdf.chapterlist;

import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.database.model.BookmarkItem;

class ChapterItemClickListener implements AdapterView.OnItemClickListener {
	final LocalBookChapterListBlock block;

	ChapterItemClickListener(LocalBookChapterListBlock block) {
		this.block = block;
	}

	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		BookmarkItem chapter = (BookmarkItem) block.chapters.get(position);
		if (null != block.chapterListener) {
			block.chapterListener.onChapterClick(chapter);
		}
		block.adapter.setSelectedPosition(position);
		block.adapter.notifyDataSetInvalidated();
	}
}
