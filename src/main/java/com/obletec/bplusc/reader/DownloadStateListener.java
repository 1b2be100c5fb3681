/*
 * Keeps ChapterListView.downloadSelector and the download bar in step as chapters are selected or
 * cleared. Each callback first changes the selector. It then rewrites downloadStatusText as
 * downloadTotalText, then computeTotalSize over the selected beans, then downloadMegaText. onReset
 * and onItemRemoved also set the select-all checkbox and label, while onItemAdded leaves them as
 * they are.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.reader.ui.block.ChapterListBlock;
import com.obletec.bplusc.logging.AppLogger;
import com.beldetix.client.R;

class DownloadStateListener implements ReaderListener {
    final ChapterListView chapterListView;

    /**
     * 下载选择状态改变的回调
     * @param chapterListView 图书和期刊章节列表
     */
    DownloadStateListener(ChapterListView chapterListView) {
        this.chapterListView = chapterListView;
    }

    @Override
    public void onReset() {
        // Clears every selection, so the total shown is whatever computeTotalSize gives for an
        // empty bean list, and unticks select-all.
        this.chapterListView.downloadSelector.clear();
        this.chapterListView.downloadStatusText.setText(this.chapterListView.downloadTotalText
                + this.chapterListView.downloadSelector
                        .computeTotalSize(this.chapterListView.downloadSelector.getBeans())
                + this.chapterListView.downloadMegaText);
        this.chapterListView.mSelectAllText.setText(R.string.chapterlist_download_select_all);
        this.chapterListView.mSelectAllBox.setChecked(false);
    }

    @Override
    public void onItemAdded(DownloadItem item) {
        this.chapterListView.downloadSelector.addBean(item);
        // The total is recomputed from all selected beans rather than adjusted by the added item's
        // size.
        this.chapterListView.downloadStatusText.setText(this.chapterListView.downloadTotalText
                + this.chapterListView.downloadSelector
                        .computeTotalSize(this.chapterListView.downloadSelector.getBeans())
                + this.chapterListView.downloadMegaText);
        // Marks the item's content as selected in the visible blocks; onItemRemoved passes false
        // for the same call.
        this.chapterListView.updateBlockDownload(item.contentId, true);
    }

    @Override
    public void onItemRemoved(DownloadItem item) {
        this.chapterListView.downloadSelector.removeBean(item);
        this.chapterListView.downloadStatusText.setText(this.chapterListView.downloadTotalText
                + this.chapterListView.downloadSelector
                        .computeTotalSize(this.chapterListView.downloadSelector.getBeans())
                + this.chapterListView.downloadMegaText);

        // Blocks are redrawn before the select-all state is decided.
        this.chapterListView.refreshBlocks();

        // Select-all stays ticked only if the selection count still equals the first chapter
        // block's unread count or remainingCount. For example, 5 selected with 6 unread and 7
        // remaining unticks it. This reads chapterBlocks.get(0), so at least one block must exist.
        if (((this.chapterListView.downloadSelector.getBeans().size() != ((ChapterListBlock) this.chapterListView.chapterBlocks
                .get(0)).getUnreadCount()) && (this.chapterListView.downloadSelector.getBeans()
                .size() != this.chapterListView.remainingCount))) {
            this.chapterListView.mSelectAllText.setText(R.string.chapterlist_download_select_all);
            this.chapterListView.mSelectAllBox.setChecked(false);
        } else {
            AppLogger.debug("tag", "cancel all  2");
            this.chapterListView.mSelectAllText.setText(R.string.chapterlist_download_cacel_all);
            this.chapterListView.mSelectAllBox.setChecked(true);
        }
        this.chapterListView.updateBlockDownload(item.contentId, false);
    }
}
