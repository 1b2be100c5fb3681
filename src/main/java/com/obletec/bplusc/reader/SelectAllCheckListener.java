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
     * @param paramChapterListView 图书和期刊章节列表
     */
    SelectAllCheckListener(ChapterListView paramChapterListView) {
        this.chapterListView = paramChapterListView;
    }

    @Override
    public void onClick(View paramView) {
        // Unchecking clears the whole selection. Checking adds a DownloadItem for every chapter
        // not yet downloaded, then marks all entries checked.
        if (!((CheckBox) paramView).isChecked()) {
            this.chapterListView.blockListener.onReset();
            this.chapterListView.setAllChecked(false);
            this.chapterListView.mSelectAllText.setText(R.string.chapterlist_download_select_all);
        } else {
            int i;
            ChapterGroup localChapterGroup;
            DownloadItem localDownloadItem;
            Object localObject;
            int j;
            // With no chapter list loaded, nothing is added, but the label below still switches to
            // cancel-all.
            if (this.chapterListView.chapterList != null) {
                localChapterGroup = this.chapterListView.chapterList.getChapterGroup();
                
                // Only content types "2" and "5" produce download items. For other types, entries
                // are only marked checked.
                if ((localChapterGroup != null)
                        && ((this.chapterListView.contentType.equals("2")) || (this.chapterListView.contentType
                                .equals("5")))) {
                    // The group is replaced by the result of checkDownloaded, and its downloaded
                    // flag decides whether an item is added.
                    localChapterGroup = this.chapterListView
                            .checkDownloaded(localChapterGroup);

                    if (!localChapterGroup.downloaded) {
                        localDownloadItem = new DownloadItem();
                        localDownloadItem
                                .setChapterName(localChapterGroup.chapterName);
                        localDownloadItem.setDownloadType(1);
                        localDownloadItem.setFinished(false);

                        // Author name and charge mode come from the hosting Activity's intent, so
                        // the context must be an Activity.
                        localDownloadItem
                                .setAuthorName(((Activity) this.chapterListView.context)
                                        .getIntent().getStringExtra(
                                                "AUTHORNAME"));
                        localDownloadItem
                                .setContentName(this.chapterListView.bigLogo);
                        localDownloadItem.setChapterId(localChapterGroup.chapterId);

                        localObject = ((Activity) this.chapterListView.context)
                                .getIntent().getStringExtra("CHARGEMODE");

                        // A missing, empty or literal "null" charge mode defaults to "0".
                        if ((localObject == null) || ("".equals(localObject))
                                || ("null".equalsIgnoreCase((String) localObject))) {
                            localObject = "0";
                        }
                        localDownloadItem.setChargeMode((String) localObject);
                        localDownloadItem
                                .setContentId(this.chapterListView.contentId);
                        localDownloadItem.setBookName(this.chapterListView.bookName);
                        localDownloadItem.setPrice(localChapterGroup.price);
                        localDownloadItem.setFilePath("");
                        localDownloadItem.setDownloadUrl("");
                        localDownloadItem
                                .setStatus(NotificationDispatcher.STATUS_NONE);
                        // Each item is reported to blockListener on its own, as it is built.
                        this.chapterListView.blockListener
                                .onItemAdded(localDownloadItem);
                    }
                }
                
                // Sections are walked in order. currentChapters is reassigned for each one, so
                // afterwards it holds the last section's filtered chapters.
                localObject = this.chapterListView.chapterList.getChapterSections();
                if (localObject != null) {
                    j = ((ArrayList) localObject).size();
                    for (i = 0; i < j; i++) {
                        // For other content types this loop adds nothing.
                        if ((this.chapterListView.contentType.equals("2"))
                                || (this.chapterListView.contentType.equals("5"))) {
                            this.chapterListView.currentChapters = ((ChapterSection) ((ArrayList) localObject)
                                    .get(i)).getChapters();
                            this.chapterListView.currentChapters = this.chapterListView
                                    .markDownloadedItems(this.chapterListView.currentChapters);
                            
                            for (int k = 0; k < this.chapterListView.currentChapters
                                    .size(); k++) {
                                ChapterItem localChapterItem = (ChapterItem) this.chapterListView.currentChapters
                                        .get(k);
                                // Chapters that are already downloaded are skipped.
                                if (!localChapterItem.isDownloaded()) {
                                    localDownloadItem = new DownloadItem();
                                    localDownloadItem
                                            .setChapterName(localChapterItem
                                                    .getChapterName());
                                    localDownloadItem.setDownloadType(1);
                                    localDownloadItem.setFinished(false);
                                    localDownloadItem
                                            .setAuthorName(((Activity) this.chapterListView.context)
                                                    .getIntent().getStringExtra(
                                                            "AUTHORNAME"));
                                    localDownloadItem
                                            .setContentName(this.chapterListView.bigLogo);
                                    localDownloadItem
                                            .setChapterId(localChapterItem
                                                    .getChapterId());

                                    String str = ((Activity) this.chapterListView.context)
                                            .getIntent().getStringExtra(
                                                    "CHARGEMODE");

                                    // Same default as for the group: a missing, empty or "null"
                                    // charge mode becomes "0".
                                    if ((str == null) || ("".equals(str))
                                            || ("null".equalsIgnoreCase(str))) {
                                        str = "0";
                                    }
                                    localDownloadItem.setChargeMode(str);
                                    localDownloadItem
                                            .setContentId(this.chapterListView.contentId);
                                    localDownloadItem
                                            .setBookName(this.chapterListView.bookName);
                                    localDownloadItem.setPrice(localChapterItem
                                            .getPrice());
                                    localDownloadItem.setFilePath("");
                                    localDownloadItem.setDownloadUrl("");
                                    localDownloadItem
                                            .setStatus(NotificationDispatcher.STATUS_NONE);
                                    this.chapterListView.blockListener
                                            .onItemAdded(localDownloadItem);
                                }
                            }
                        }
                    }
                }
                // Runs only after every item has been added.
                this.chapterListView.setAllChecked(true);
            }
            // Set even when no chapter list is loaded.
            this.chapterListView.mSelectAllText.setText(R.string.chapterlist_download_cacel_all);
        }
    }
}
