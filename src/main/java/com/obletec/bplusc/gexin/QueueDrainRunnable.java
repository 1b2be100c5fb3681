package com.obletec.bplusc.gexin;

class QueueDrainRunnable implements Runnable {
    final PushMessageQueue this$0;

    QueueDrainRunnable(PushMessageQueue this$02) {
        this.this$0 = this$02;
    }

    @Override
    public void run() {
        // Takes at most one message per run, polling it and handing it off under the queue's lock.
        synchronized (this.this$0.pendingMessages) {
            String msg = (String) this.this$0.pendingMessages.poll();
            this.this$0.messageHandler.handlePushMessage(msg);
        }
    }
}
