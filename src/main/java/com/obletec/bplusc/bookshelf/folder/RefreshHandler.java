/*
 * Finishes a folder move on any message: broadcasts a refresh, dismisses the progress dialog, then
 * clears progress and handler for the next move.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
    final FolderListDialog dialog;

    RefreshHandler(FolderListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message message) {
        this.dialog.sendRefreshBroadcast();
        this.dialog.progress.dismiss();
        this.dialog.progress = null;
        this.dialog.handler = null;
    }
}
