/*
 * Marks a chapter as downloaded in the chapter list when a broadcast reports that its download has
 * finished. Only content types "2", "5" and "7" are handled.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;

class DownloadStatusReceiver extends BroadcastReceiver {
    final BookChapterList chapterList;

    DownloadStatusReceiver(BookChapterList chapterList) {
        super();
        this.chapterList = chapterList;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("2".equals(chapterList.contentType) || "7".equals(chapterList.contentType) || "5".equals(chapterList.contentType)) {
            // The intent must carry extras; a missing or null downloadData extra, or one without a
            // chapter id, is ignored below.
            DownloadData downloadData = (DownloadData) intent.getExtras().getSerializable("downloadData");

            if (null != downloadData && downloadData.chapterId != null) {
                // state holds a DownloadState ordinal, and only the finished state updates the
                // list.
                if (downloadData.state == DownloadState.DOWNLOAD_FINISH
                        .ordinal()) {
                    chapterList.updateChapterDownloadState(downloadData.chapterId, true);
                }
            }
        }
    }
}
