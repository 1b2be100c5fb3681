package com.obletec.bplusc.reader.ui.mainscreen;

/** Told when the app, woken by a message, has finished starting and may go on. */
public interface WakeupListener {

    void onWakeup();
}
