/*
 * Restarts the multi-chapter download for the list's content when the refresh button is clicked.
 */
package com.obletec.bplusc.reader;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final ChapterListView chapterListView;

    /**
     * 刷新按钮的点击事件监听器
     * @param chapterListView 图书和期刊章节列表
     */
    RefreshClickListener(ChapterListView chapterListView) {
        this.chapterListView = chapterListView;
    }

    @Override
    public void onClick(View view) {
        this.chapterListView.markDownloaded(this.chapterListView.contentId);
        // The content is marked downloaded and the skipped, empty-size and download counters are
        // zeroed before startMultiDownload, so the new run counts from zero.
        this.chapterListView.skippedCount = 0;
        this.chapterListView.emptySizeCount = 0;
        this.chapterListView.downloadCount = 0;
        this.chapterListView.startMultiDownload();
    }
}
