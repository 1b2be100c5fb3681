package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Ends an import-all or remove-all on the screen's thread: the wait goes and the list and its
 * buttons show the new state.
 */
class ScanHandler extends Handler {

    final LocalFileActivity activity;

    ScanHandler(LocalFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.destroyed) {
            return;
        }
        if (activity.importHelper != null) {
            activity.importHelper.dismiss();
        }
        activity.updateButtonVisibility();
        if (activity.fileAdapter != null) {
            activity.fileAdapter.notifyDataSetChanged();
        }
    }
}
