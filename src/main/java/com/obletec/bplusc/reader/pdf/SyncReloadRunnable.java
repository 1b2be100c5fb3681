/*
 * Posts a zoom reset to uiHandler, blocks until that reset counts the latch down, then runs
 * pendingTask on the calling thread. Called on uiHandler's own thread it would wait forever, and
 * an interrupt throws before pendingTask runs.
 */
package com.obletec.bplusc.reader.pdf;

import java.util.concurrent.CountDownLatch;

class SyncReloadRunnable implements Runnable {
    final PDFMainActivity activity;

    SyncReloadRunnable(PDFMainActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void run() {
        CountDownLatch latch = new CountDownLatch(1);

        activity.uiHandler.post(new SyncCountdownRunnable(this, latch));

        try {
            latch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }

        activity.pendingTask.run();
    }
}
