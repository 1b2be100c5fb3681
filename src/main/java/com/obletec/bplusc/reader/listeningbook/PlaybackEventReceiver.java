/*
 * Broadcast receiver that hands every intent, together with its context, to
 * activity.handlePlaybackIntent. It checks no action and keeps no state itself.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 听书界面播放事件广播接收器。
 */
class PlaybackEventReceiver extends BroadcastReceiver {
    
    final ListeningBookActivity activity;
    
    PlaybackEventReceiver(ListeningBookActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        activity.handlePlaybackIntent(context, intent);
    }
}
