package com.obletec.bplusc.gexin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands a push request's result (what: the category, arg1: the status) to the listener, and
 * ends the looper the request waits on, if there is one.
 */
class ResultCallback extends Handler {
    final GexinManager manager;
    final GexinListener listener;
    final Looper looper;

    ResultCallback(GexinManager manager, GexinListener listener, Looper looper) {
        this.manager = manager;
        this.listener = listener;
        this.looper = looper;
    }

    @Override
    public void handleMessage(Message msg) {
        if (listener != null) {
            listener.onResult(msg.arg1, msg.what);
        }
        if (looper != null) {
            looper.quit();
        }
    }
}
