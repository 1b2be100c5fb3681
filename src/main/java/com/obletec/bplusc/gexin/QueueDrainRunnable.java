/*
 * Handles one queued push message: holding the pendingMessages lock, it takes the next raw string
 * and passes it to the queue's messageHandler, so runs of this task never overlap.
 */
package com.obletec.bplusc.gexin;

class QueueDrainRunnable implements Runnable {
    final PushMessageQueue queue;

    QueueDrainRunnable(PushMessageQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        synchronized (this.queue.pendingMessages) {
            String msg = (String) this.queue.pendingMessages.poll();
            this.queue.messageHandler.handlePushMessage(msg);
        }
    }
}
