package com.obletec.bplusc.reader.pdf;

import java.util.concurrent.CountDownLatch;

/**
 * Always resets the zoom (false). zoomSelected must release the latch, or SyncReloadRunnable stays
 * blocked.
 */
class SyncCountdownRunnable implements Runnable {
    final SyncReloadRunnable syncReload;
    final CountDownLatch latch;

    SyncCountdownRunnable(SyncReloadRunnable syncReload, CountDownLatch latch) {
        this.syncReload = syncReload;
        this.latch = latch;
    }

    @Override
    public void run() {
        syncReload.activity.gallery.zoomSelected(false, latch);
    }
}
