/*
 * Broadcast receiver that passes every intent and its context to activity.handleAudioFocusIntent,
 * doing no checks or work of its own.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播接收器，将收到的事件交给听书界面处理。
 */
class ServiceEventReceiver extends BroadcastReceiver {
    
    final ListeningBookActivity activity;

    ServiceEventReceiver(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 接受广播发送过来的信息，做相应的UI处理
        activity.handleAudioFocusIntent(context, intent);
    }
}
