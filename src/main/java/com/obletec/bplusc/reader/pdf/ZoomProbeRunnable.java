package com.obletec.bplusc.reader.pdf;

import java.util.concurrent.CountDownLatch;

/**
 * Runs on uiHandler's thread. zoomSelected receives the latch and must count it down, or
 * ZoomProbeWaiter never returns.
 */
class ZoomProbeRunnable implements Runnable {
    final ZoomProbeWaiter waiter;
    final CountDownLatch latch;

    ZoomProbeRunnable(ZoomProbeWaiter waiter, CountDownLatch latch) {
        this.waiter = waiter;
        this.latch = latch;
    }

    @Override
    public void run() {
        if (waiter.listener.activity.getZoom() > 1.0F) {
            waiter.listener.activity.gallery.zoomSelected(true, latch);
        } else {
            waiter.listener.activity.gallery.zoomSelected(false, latch);
        }
    }
}
