package com.obletec.bplusc.bookshelf;

import android.content.DialogInterface;

/** Cancelling the scan dialog stops the scan; the files found so far stay listed. */
class ScanCancelListener implements DialogInterface.OnCancelListener {

    final LocalFileActivity activity;

    ScanCancelListener(LocalFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.autoAddEnabled = false;
        if (activity.scanTask != null) {
            activity.scanTask.cancel(true);
        }
        activity.onScanFinished();
    }
}
