/*
 * Blocks new presses for about a second after a release. ACTION_UP clears the owner's touchDelay
 * and posts a message 1000 ms later that sets it again. While the flag is false, ACTION_DOWN is
 * consumed by returning true; all other events pass on.
 */
package com.obletec.bplusc.reader.physicalbook.rank;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class TouchDelayListener implements View.OnTouchListener {
    final RankMainView owner;

    TouchDelayListener(RankMainView owner) {
        this.owner = owner;
    }
    public boolean onTouch(View v, MotionEvent event) {
        final Handler handler = new ResumeTouchHandler(this);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.owner.touchDelay = false;
            handler.sendEmptyMessageDelayed(0, 1000);
        }
        if (!this.owner.touchDelay) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            }
        }
        return false;
    }
}
