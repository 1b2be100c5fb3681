/*
 * Keeps the chapter list's download selection in step with its UI. A select or a deselect updates
 * the selection model, rewrites the size label from the model's beans, and sets the select-all
 * checkbox and its label. The other callback methods only forward to clear, select or deselect.
 * Deselect also recounts chapters and accepts a second full-selection test against remainings.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.logging.AppLogger;
import com.beldetix.client.R;

class ChapterSelectionListener implements SelectionCallback, DownloadSelectionListener, ReaderListener {
    final BookChapterList chapterList;

    ChapterSelectionListener(BookChapterList chapterList) {
        super();
        this.chapterList = chapterList;
    }

    @Override
    public void onClearAll() {
        chapterList.selectionModel.clear();
        // The label reads totalText, then the size computed from the model's beans, then megaText,
        // here for the now empty model.
        chapterList.selectedSizeText.setText(new StringBuilder()
                .append(chapterList.totalText)
                .append(
                        chapterList.selectionModel.computeTotalSize(chapterList.selectionModel
                                .getBeans())).append(chapterList.megaText).toString());
        // Nothing is selected after a clear, so the box turns off and its label offers select all
        // again.
        chapterList.selectAllText
                .setText(R.string.chapterlist_download_select_all);
        chapterList.selectAllCheckBox.setChecked(false);
    }

    @Override
    public void onSelect(DownloadItem downloadData) {
        chapterList.selectionModel.addBean(downloadData);
        chapterList.selectedSizeText.setText(new StringBuilder()
                .append(chapterList.totalText)
                .append(
                        chapterList.selectionModel.computeTotalSize(chapterList.selectionModel
                                .getBeans())).append(chapterList.megaText).toString());
        // When the selection count equals the undownloaded count of the first chapter view, every
        // downloadable chapter is chosen; for example, with 5 undownloaded, the fifth select
        // switches the label to cancel all and checks the box. chapterViews must hold at least one
        // view.
        if (chapterList.selectionModel.getBeans().size() == chapterList.chapterViews
                .get(0).getUndownloadedCount()) {
            chapterList.selectAllText
                    .setText(R.string.chapterlist_download_cacel_all);
            if (!chapterList.selectAllCheckBox.isChecked()) {
                chapterList.selectAllCheckBox.setChecked(true);
            }
        }
        // Reflects the selection on the chapter's row, found by its chapter id.
        chapterList.setChapterSelected(downloadData.chapterId, true);
    }

    @Override
    public void onDeselect(DownloadItem downloadData) {
        chapterList.selectionModel.removeBean(downloadData);
        chapterList.selectedSizeText.setText(new StringBuilder()
                .append(chapterList.totalText)
                .append(
                        chapterList.selectionModel.computeTotalSize(chapterList.selectionModel
                                .getBeans())).append(chapterList.megaText).toString());
        // countChapters runs before the test below, which also reads remainings.
        chapterList.countChapters();
        // Unlike onSelect, this sets or clears the box every time: with 5 undownloaded and 5
        // selected, one deselect leaves 4, so the box clears and the label offers select all.
        if (chapterList.selectionModel.getBeans().size() == chapterList.chapterViews
                .get(0).getUndownloadedCount()
                || chapterList.selectionModel.getBeans().size() == chapterList.remainings) {
            AppLogger.debug("tag", "cancel all  2");
            chapterList.selectAllText
                    .setText(R.string.chapterlist_download_cacel_all);
            chapterList.selectAllCheckBox.setChecked(true);
        } else {
            chapterList.selectAllText
                    .setText(R.string.chapterlist_download_select_all);
            chapterList.selectAllCheckBox.setChecked(false);
        }
        chapterList.setChapterSelected(downloadData.chapterId, false);
    }

    @Override
    public void onChecked(DownloadItem item) {
        onSelect(item);
    }

    @Override
    public void onUnchecked(DownloadItem item) {
        onDeselect(item);
    }

    /**
     * A downloadable row shown while select-all is on joins the selection; the model keeps one
     * item per chapter.
     */
    @Override
    public void addDownloadItem(DownloadItem item) {
        // A null checkbox counts as off, so no row is added to the selection then.
        if (chapterList.selectAllCheckBox != null && chapterList.selectAllCheckBox.isChecked()) {
            onSelect(item);
        }
    }

    @Override
    public void onReset() {
        onClearAll();
    }

    @Override
    public void onItemAdded(DownloadItem item) {
        onSelect(item);
    }

    @Override
    public void onItemRemoved(DownloadItem item) {
        onDeselect(item);
    }
}
