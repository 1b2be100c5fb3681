/*
 * Handles the select-all checkbox in download mode. Unticking resets the selection through
 * blockListener.onReset and unchecks every row. Ticking builds a DownloadItem for each chapter not
 * yet downloaded and feeds each one to blockListener.onItemAdded. That covers the chapter group
 * and every section's chapters, but only for content types "2" and "5". The row checks are then
 * set, and the label switches to cancel-all.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.obletec.bplusc.presenter.model.ChapterGroup;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.presenter.model.ChapterSection;
import com.beldetix.client.R;

import java.util.ArrayList;

/**
 * 下载时的全选按钮点击事件监听器
 * 继承自OnCLickListener
 */
class SelectAllCheckListener implements View.OnClickListener {
    final ChapterListView chapterListView;

    /**
     * 下载时的全选按钮点击事件监听器
     * @param chapterListView 图书和期刊章节列表
     */
    SelectAllCheckListener(ChapterListView chapterListView) {
        this.chapterListView = chapterListView;
    }

    @Override
    public void onClick(View view) {
        // The box's state has already changed when onClick runs, so unchecked here means the user
        // just cleared select-all.
        if (!((CheckBox) view).isChecked()) {
            this.chapterListView.blockListener.onReset();
            this.chapterListView.setAllChecked(false);
            this.chapterListView.mSelectAllText.setText(R.string.chapterlist_download_select_all);
        } else {
            int i;
            ChapterGroup chapterGroup;
            DownloadItem downloadItem;
            String groupChargeMode;
            int j;
            // With no chapter list, nothing is added and no row is checked, yet the label below
            // still changes to cancel-all.
            if (this.chapterListView.chapterList != null) {
                chapterGroup = this.chapterListView.chapterList.getChapterGroup();
                
                // The group entry is offered only for content types "2" and "5", and only if the
                // list has a group.
                if ((chapterGroup != null)
                        && ((this.chapterListView.contentType.equals("2")) || (this.chapterListView.contentType
                                .equals("5")))) {
                    // checkDownloaded supplies the group whose downloaded flag decides whether it
                    // is added.
                    chapterGroup = this.chapterListView
                            .checkDownloaded(chapterGroup);

                    if (!chapterGroup.downloaded) {
                        downloadItem = new DownloadItem();
                        downloadItem
                                .setChapterName(chapterGroup.chapterName);
                        downloadItem.setDownloadType(1);
                        downloadItem.setFinished(false);

                        // The context must be an Activity, since author and charge mode come from
                        // the Intent that started it.
                        downloadItem
                                .setAuthorName(((Activity) this.chapterListView.context)
                                        .getIntent().getStringExtra(
                                                "AUTHORNAME"));
                        // bigLogo is stored as the item's content name.
                        downloadItem
                                .setContentName(this.chapterListView.bigLogo);
                        downloadItem.setChapterId(chapterGroup.chapterId);

                        groupChargeMode = ((Activity) this.chapterListView.context)
                                .getIntent().getStringExtra("CHARGEMODE");

                        // A missing, empty or "null" (any case) charge mode falls back to "0".
                        if ((groupChargeMode == null) || ("".equals(groupChargeMode))
                                || ("null".equalsIgnoreCase(groupChargeMode))) {
                            groupChargeMode = "0";
                        }
                        downloadItem.setChargeMode(groupChargeMode);
                        downloadItem
                                .setContentId(this.chapterListView.contentId);
                        downloadItem.setBookName(this.chapterListView.bookName);
                        downloadItem.setPrice(chapterGroup.price);
                        // New items start with an empty file path and URL, STATUS_NONE and not
                        // finished.
                        downloadItem.setFilePath("");
                        downloadItem.setDownloadUrl("");
                        downloadItem
                                .setStatus(NotificationDispatcher.STATUS_NONE);
                        // Items go through blockListener rather than straight into a selector, so
                        // each addition triggers that listener's per-item work.
                        this.chapterListView.blockListener
                                .onItemAdded(downloadItem);
                    }
                }
                
                ArrayList<ChapterSection> sections = this.chapterListView.chapterList.getChapterSections();
                if (sections != null) {
                    j = sections.size();
                    for (i = 0; i < j; i++) {
                        // The type check runs per section. For other content types, sections are
                        // walked but nothing is added.
                        if ((this.chapterListView.contentType.equals("2"))
                                || (this.chapterListView.contentType.equals("5"))) {
                            // currentChapters is replaced for each section, so after the loop it
                            // holds the last section's chapters.
                            this.chapterListView.currentChapters = sections
                                    .get(i).getChapters();
                            // markDownloadedItems sets the downloaded flags read just below.
                            this.chapterListView.currentChapters = this.chapterListView
                                    .markDownloadedItems(this.chapterListView.currentChapters);
                            
                            for (int k = 0; k < this.chapterListView.currentChapters
                                    .size(); k++) {
                                ChapterItem chapterItem = (ChapterItem) this.chapterListView.currentChapters
                                        .get(k);
                                // Only chapters not yet downloaded are offered. For example, a
                                // section of 4 chapters with 1 downloaded gives 3 onItemAdded
                                // calls.
                                if (!chapterItem.isDownloaded()) {
                                    downloadItem = new DownloadItem();
                                    downloadItem
                                            .setChapterName(chapterItem
                                                    .getChapterName());
                                    downloadItem.setDownloadType(1);
                                    downloadItem.setFinished(false);
                                    downloadItem
                                            .setAuthorName(((Activity) this.chapterListView.context)
                                                    .getIntent().getStringExtra(
                                                            "AUTHORNAME"));
                                    downloadItem
                                            .setContentName(this.chapterListView.bigLogo);
                                    downloadItem
                                            .setChapterId(chapterItem
                                                    .getChapterId());

                                    // Same charge-mode fallback as the group entry: null, "" or
                                    // "null" become "0".
                                    String chargeMode = ((Activity) this.chapterListView.context)
                                            .getIntent().getStringExtra(
                                                    "CHARGEMODE");

                                    if ((chargeMode == null) || ("".equals(chargeMode))
                                            || ("null".equalsIgnoreCase(chargeMode))) {
                                        chargeMode = "0";
                                    }
                                    downloadItem.setChargeMode(chargeMode);
                                    downloadItem
                                            .setContentId(this.chapterListView.contentId);
                                    downloadItem
                                            .setBookName(this.chapterListView.bookName);
                                    downloadItem.setPrice(chapterItem
                                            .getPrice());
                                    downloadItem.setFilePath("");
                                    downloadItem.setDownloadUrl("");
                                    downloadItem
                                            .setStatus(NotificationDispatcher.STATUS_NONE);
                                    this.chapterListView.blockListener
                                            .onItemAdded(downloadItem);
                                }
                            }
                        }
                    }
                }
                // Every row is shown checked even when no item was added because all chapters were
                // already downloaded.
                this.chapterListView.setAllChecked(true);
            }
            this.chapterListView.mSelectAllText.setText(R.string.chapterlist_download_cacel_all);
        }
    }
}
