/*
 * Click listener that toggles playback through activity.togglePlay, with no network check or
 * toast, unlike NetworkPlayClickListener.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * 点击播放时的OnClickListener实现。
 */
class PlayControlClickListener implements View.OnClickListener {

    final ListeningBookActivity activity;
    
    PlayControlClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.togglePlay();
    }
}
