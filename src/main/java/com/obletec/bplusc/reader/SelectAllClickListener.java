/*
 * Handles the select-all checkbox of the chapter download list. When it turns on, and for content
 * types "2" and "5", it builds a DownloadItem for the book description and for each chapter not
 * yet downloaded. It hands each item to the selection listener's onSelect and then marks all rows
 * selected. When it turns off, it clears the selection and the row marks. Each path also sets the
 * checkbox label.
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.CheckBox;

import com.obletec.bplusc.presenter.model.ChapterDescItem;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.presenter.model.VolumeItem;
import com.beldetix.client.R;

import java.util.ArrayList;

class SelectAllClickListener implements View.OnClickListener {
    final BookChapterList chapterList;

    SelectAllClickListener(BookChapterList chapterList) {
        super();
        this.chapterList = chapterList;
    }

    @Override
    public void onClick(View v) {
        // The clicked view must be the CheckBox; it has already toggled when onClick runs, so
        // isChecked gives the new state.
        CheckBox theCheckBox = (CheckBox) v;
        if (theCheckBox.isChecked()) {
            // With no chapter data loaded, nothing is selected, yet the label still changes to
            // cancel all.
            if (chapterList.chapterListData != null) {
                ChapterDescItem des = chapterList.chapterListData
                        .getDescription();

                // contentType must not be null here, since equals is called on it.
                if (des != null && (chapterList.contentType.equals("2") || chapterList.contentType.equals("5"))) {
                    // The marked copy's downloaded flag decides whether the description still
                    // needs a download.
                    ChapterDescItem tmp = chapterList.markLocalFile(des);
                    if (!tmp.downloaded) {
                        // Each item starts unfinished, with an empty URL and path and status NONE,
                        // and download type 1 as for every item built here.
                        DownloadItem downloadItem = new DownloadItem();
                        downloadItem.setFileSize(tmp.fileSize);
                        downloadItem.setDownloadType(1);
                        downloadItem.setFinished(false);
                        downloadItem.setAuthorName(chapterList.authorName);
                        downloadItem.setChapterName(tmp.chapterName);
                        downloadItem.setBigLogo(chapterList.bigLogo);
                        downloadItem.setChapterId(tmp.chapterId);
                        downloadItem.setChargeMode(chapterList.chargeModeTag);
                        downloadItem.setContentId(chapterList.contentId);
                        downloadItem.setBookName(chapterList.bookName);
                        downloadItem.setDownloadUrl("");
                        downloadItem.setFilePath("");

                        downloadItem.setStatus(NotificationDispatcher.STATUS_NONE);
                        // onSelect adds the item to the model and refreshes the size label, and it
                        // also checks the box once the count reaches the undownloaded total.
                        chapterList.chapterClickListener.onSelect(downloadItem);
                    }

                }

                ArrayList<VolumeItem> volumeBlocks = chapterList.chapterListData
                        .getVolumes();
                if (volumeBlocks != null) {

                    int volumnSize = volumeBlocks.size();

                    for (int i = 0; i < volumnSize; i++) {

                        // The type test sits inside the loop, so for other types the volumes are
                        // walked without selecting anything.
                        if (chapterList.contentType.equals("2") || chapterList.contentType.equals("5")) {

                            // chapterItems is overwritten with each volume's chapters in turn, so
                            // after the loop it holds the last volume's marked list.
                            chapterList.chapterItems = volumeBlocks.get(i).getChapters();
                            chapterList.chapterItems = chapterList
                                    .markChaptersDownloaded(chapterList.chapterItems);
                            for (int childrenIndx = 0; childrenIndx < chapterList.chapterItems
                                    .size(); childrenIndx++) {
                                ChapterItem chapterItem = (ChapterItem) chapterList.chapterItems
                                        .get(childrenIndx);
    
                                // Downloaded chapters are skipped, so the selection count can
                                // match the undownloaded count tested in onSelect.
                                if (chapterItem.isDownloaded()) {
                                    continue;
                                }
                                DownloadItem downloadItem = new DownloadItem();
                                downloadItem.setFileSize(chapterItem.getFileSize());
                                downloadItem.setDownloadType(1);
                                downloadItem.setFinished(false);
                                downloadItem.setAuthorName(chapterList.authorName);
                                downloadItem.setBigLogo(chapterList.bigLogo);
                                downloadItem.setChapterId(chapterItem.getChapterId());
                                downloadItem.setChargeMode(chapterList.chargeModeTag);
                                downloadItem.setContentId(chapterList.contentId);
                                downloadItem.setBookName(chapterList.bookName);
                                downloadItem.setChapterName(chapterItem.getChapterName());
                                downloadItem.setDownloadUrl("");
                                downloadItem.setFilePath("");
    
                                downloadItem.setStatus(NotificationDispatcher.STATUS_NONE);
                                chapterList.chapterClickListener.onSelect(downloadItem);
                            }
                        }
                    }
                }
                // Rows are marked selected even for types where no items were added.
                chapterList.setAllChaptersSelected(true);
            }
            chapterList.selectAllText
                    .setText(R.string.chapterlist_download_cacel_all);
        } else {
            // onClearAll empties the model and resets the size label, the checkbox and its label,
            // and the row marks are cleared next.
            chapterList.chapterClickListener.onClearAll();
            chapterList.setAllChaptersSelected(false);
            chapterList.selectAllText
                    .setText(R.string.chapterlist_download_select_all);
        }
    }
}
