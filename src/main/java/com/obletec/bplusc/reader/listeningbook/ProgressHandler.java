/*
 * Handles message 1 by refreshing progress and passing the returned time to
 * scheduleProgressUpdate. Other message codes are ignored.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.os.Message;

/**
 * 听书界面进度信息的Handler实现。
 */
class ProgressHandler extends Handler {

    final ListeningBookActivity activity;
    
    ProgressHandler(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            long time = activity.refreshProgress();
            // The value returned by refreshProgress is the only input used to schedule the next
            // update.
            activity.scheduleProgressUpdate(time);
            break;

        default:
            break;
        }
    }
}
