package com.obletec.bplusc.reader.ui.block;

import android.widget.AdapterView;
import android.view.View;

import com.obletec.bplusc.presenter.model.ChapterItem;

/**
 * Opens the tapped chapter in the reader: a row of a chapter list block, or the chapter of a
 * latest-chapter block.
 */
class ChapterItemClickListener implements AdapterView.OnItemClickListener {
    final ChapterListBlock block;
    final ChapterListBlock2 block2;

    ChapterItemClickListener(ChapterListBlock block) {
        this.block = block;
        this.block2 = null;
    }

    ChapterItemClickListener(ChapterListBlock2 block2) {
        this.block = null;
        this.block2 = block2;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (block != null) {
            ChapterItem item = (ChapterItem) block.chapters.get(position);
            // openReader reads the chapter from the block, so it is stored first
            block.chapterId = item.getChapterId();
            block.chapterName = item.getChapterName();
            block.setSelectedItem(item.getChapterId(), position);
            block.openReader(block.chapterId, block.contentId);
        } else if (block2 != null) {
            block2.openChapter();
        }
    }
}
