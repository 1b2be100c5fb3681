/*
 * Scrolls the chapter list so a given chapter's row sits at the top of the scroll view. It finds
 * the first ChapterListBlock that contains the chapter id. It then converts that row's on-screen
 * position into a scroll offset.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.block.ChapterListBlock;

/**
 * 滚动到指定章节的任务 继承自Runnable
 */
class ScrollToChapterTask implements Runnable {
    private final ChapterListView chapterListView;
    private final String chapterId;

    /**
     * 滚动到指定章节的任务
     * @param chapterListView 图书和期刊章节列表
     * @param chapterId 要定位的章节
     */
    ScrollToChapterTask(ChapterListView chapterListView,
            String chapterId) {
        this.chapterListView = chapterListView;
        this.chapterId = chapterId;
    }

    @Override
    public void run() {
        // No blocks means nothing to search, so no scroll happens.
        if (this.chapterListView.chapterBlocks == null) {
            return;
        }
        // find position
        View chapterView = null;
        // Blocks are searched in list order and the first match wins; an unknown chapter id leaves
        // the scroll position unchanged.
        for (Object block : this.chapterListView.chapterBlocks) {
            ChapterListBlock chapterBlock = (ChapterListBlock) block;
            int index = chapterBlock.indexOfChapter(this.chapterId);
            if (index >= 0) {
                chapterView = chapterBlock.getChildViewAt(index);
                break;
            }
        }
        if (chapterView != null) {
            int[] viewLocation = new int[2];
            int[] scrollLocation = new int[2];
            chapterView.getLocationOnScreen(viewLocation);
            this.chapterListView.scrollView.getLocationOnScreen(scrollLocation);
            // The row's screen y, plus the current scroll, minus the scroll view's own screen y,
            // is the row's offset inside the content. For example, 900 + 300 - 200 = 1000 puts the
            // row at the top.
            int scrollY = viewLocation[1] + this.chapterListView.scrollView.getScrollY()
                    - scrollLocation[1];
            this.chapterListView.scrollView.scrollTo(0, scrollY);
        }
    }
}
