/*
 * Wakeup listener that, when woken, asks LocalMainActivity's notification dispatcher to deliver
 * the notifications it holds pending.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.reader.ui.mainscreen.WakeupListener;

class LocalMainMenuCallback implements WakeupListener {
    
    final LocalMainActivity activity;
    
    LocalMainMenuCallback(LocalMainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onWakeup() {
        activity.getNotificationDispatcher().dispatchPending();
    }
    
}
