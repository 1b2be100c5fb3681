/*
 * Handles any message by setting the owner's touchDelay back to true. This ends the pause that
 * TouchDelayListener starts when a finger is lifted.
 */
package com.obletec.bplusc.reader.physicalbook.rank;

import android.os.Handler;
import android.os.Message;

class ResumeTouchHandler extends Handler {
    private final TouchDelayListener listener;

    ResumeTouchHandler(TouchDelayListener listener) {
        this.listener = listener;
    }
    public void handleMessage(Message msg) {
        this.listener.owner.touchDelay = true;
    }
}
