/*
 * Touch listener that cancels the quality timer on press and starts the hide timer on release, so
 * the timer is held while a finger is down.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按下时停止计时、抬起时重新计时的OnTouchListener实现。
 */
class PlayTouchListener implements View.OnTouchListener {
    
    final ListeningBookActivity activity;
    
    PlayTouchListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            activity.cancelQualityTimer();
            break;
        case MotionEvent.ACTION_UP:
            activity.startHideTimer();
            break;
        default:
            break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
