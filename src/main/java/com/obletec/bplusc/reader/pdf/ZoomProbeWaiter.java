/*
 * Blocks its calling thread until ZoomProbeRunnable, posted to uiHandler, counts the latch down
 * through zoomSelected. An interrupt is rethrown unchecked, and calling this on uiHandler's thread
 * would never return.
 */
package com.obletec.bplusc.reader.pdf;

import java.util.concurrent.CountDownLatch;

class ZoomProbeWaiter implements Runnable {
    final ToolbarActionListener listener;

    ZoomProbeWaiter(ToolbarActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        final CountDownLatch latch = new CountDownLatch(1);
        listener.activity.uiHandler.post(new ZoomProbeRunnable(this, latch));

        try {
            latch.await();
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }
}
