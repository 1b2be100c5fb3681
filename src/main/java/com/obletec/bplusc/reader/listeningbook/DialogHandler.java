/*
 * Handles timer messages for qualityDialog: what 0 dismisses it, and what 1 restarts the hide
 * timer. Both act only while the dialog exists and is showing, and other codes are ignored.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.os.Message;

/**
 * 听书界面章节选择弹窗Handler的实现。
 */
class DialogHandler extends Handler {
    
    final ListeningBookActivity activity;
    
    DialogHandler(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            // 如果章节选择界面没有被销毁，并且还是显示的，则对话框消失
            if (activity.qualityDialog != null && activity.qualityDialog.isShowing()) {
                activity.qualityDialog.dismiss();
            }
            break;

        case 1:
            if (activity.qualityDialog != null && activity.qualityDialog.isShowing()) {
                // Restarting only while the dialog is shown keeps a closed dialog from being
                // scheduled again.
                activity.startHideTimer();
            }

            break;
        default:
            break;
        }
    }
}
