/*
 * Broadcast receiver that leaves the listening screen through backToLastView for any intent it
 * receives, without checking the action.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 关闭界面事件广播接收器。
 */
class DismissReceiver extends BroadcastReceiver {
    
    final ListeningBookActivity activity;
    
    DismissReceiver(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.backToLastView();
    }
}
