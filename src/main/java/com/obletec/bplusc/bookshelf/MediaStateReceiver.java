package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.beldetix.client.R;

/**
 * Follows the card: when it is mounted the list shows its root again; when it goes away the scan
 * stops and the user is told.
 */
class MediaStateReceiver extends BroadcastReceiver {

    final LocalFileActivity activity;

    MediaStateReceiver(LocalFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.destroyed) {
            return;
        }
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            activity.sdcardMounted = true;
            activity.resolveStorageRoot();
            activity.refreshFileList();
        } else {
            activity.sdcardMounted = false;
            activity.autoAddEnabled = false;
            if (activity.scanTask != null) {
                activity.scanTask.cancel(true);
            }
            Toast.makeText(context, context.getString(R.string.toast_no_sdcard), Toast.LENGTH_LONG).show();
        }
    }
}
