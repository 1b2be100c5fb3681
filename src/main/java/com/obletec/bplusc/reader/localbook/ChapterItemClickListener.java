/*
 * Turns a tap on a chapter list row into a chapter selection. The tapped position indexes the
 * block's shared chapters list, and the block's chapter listener, if one is set, receives that
 * item.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.database.model.BookmarkItem;

/**
 * Perform the click event on chapter item in chapter list
 * 
 */
class ChapterItemClickListener implements AdapterView.OnItemClickListener {
    final LocalBookChapterListBlock block;

    ChapterItemClickListener(LocalBookChapterListBlock localBookChapterListBlock) {
        block = localBookChapterListBlock;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long index) {
        BookmarkItem chapter = (BookmarkItem) block.chapters.get(position);
        // With no listener set, the tap is silently ignored.
        if (block.chapterListener != null) {
            block.chapterListener.onChapterSelected(chapter);
        }
    }
}
