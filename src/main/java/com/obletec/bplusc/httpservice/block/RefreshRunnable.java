/*
 * Runs on the background thread started by startRefreshThread and only sends the changeimageview
 * message to RefreshHandler, which handles it on its own thread.
 */
package com.obletec.bplusc.httpservice.block;

import android.os.Message;

public class RefreshRunnable implements Runnable {
    final AdvertisingBlock owner;

    public RefreshRunnable(AdvertisingBlock owner) {
        this.owner = owner;
    }

    public void run() {
        Message messagetype = owner.refreshHandler.obtainMessage();
        messagetype.obj = "changeimageview";
        messagetype.sendToTarget();
    }
}
