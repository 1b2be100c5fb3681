package com.obletec.bplusc.reader.ui.mainscreen;

import com.obletec.bplusc.view.CancelListener;

/** Cancelling the wake-up loading lets the woken app go on at once. */
class WakeupCancelListener implements CancelListener {

    final WakeupListener listener;

    WakeupCancelListener(WakeupListener listener) {
        this.listener = listener;
    }

    @Override
    public void cancel() {
        SMS_wakeup.dismissLoading();
        if (listener != null) {
            listener.onWakeup();
        }
    }
}
