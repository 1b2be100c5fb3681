/*
 * Receives download-state broadcasts and passes each one that concerns the book shown by the
 * owning FascicleManagerView to that view's adapter, flagging paused or failed downloads on the
 * way. It reads and writes the owner's fields directly, so it only works together with that view.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.logging.AppLogger;

class FascicleDownloadReceiver extends BroadcastReceiver {
    final FascicleManagerView owner;

    FascicleDownloadReceiver(FascicleManagerView owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sender must put the DownloadData under "downloadData" as a Serializable; when it is
        // absent the cast yields null and the broadcast is ignored.
        DownloadData downloadData = (DownloadData) intent.getExtras().getSerializable("downloadData");
        // A null contentId matches any book, and items that containsItem already reports are skipped.
        if (downloadData != null && ((downloadData.contentId == null || downloadData.contentId.equals(this.owner.bookInfo.contentId)) && !this.owner.containsItem(downloadData))) {
            AppLogger.debug("tag", "downloadData" + downloadData.downloadId + "state" + downloadData.state);
            if (downloadData.state == DownloadState.DOWNLOAD_PAUSE.ordinal() || downloadData.state == DownloadState.DOWNLOAD_FAIL.ordinal()) {
                this.owner.hasPausedItems = true;
            }
            this.owner.adapter.updateItem(downloadData);
        }
    }
}
