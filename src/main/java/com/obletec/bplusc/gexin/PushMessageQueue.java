package com.obletec.bplusc.gexin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.Queue;

/**
 * The push messages waiting to be shown, handed one by one to the dispatcher on the main thread,
 * and the saving of the push token with the server.
 */
class PushMessageQueue {
    final Context context;
    final Queue pendingMessages = new LinkedList();
    final PushDispatcher messageHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    PushMessageQueue(Context context) {
        this.context = context;
        this.messageHandler = PushDispatcher.getInstance(context);
    }

    /** Queues the message; the dispatcher gets it on the main thread. */
    void enqueue(String msg) {
        synchronized (pendingMessages) {
            pendingMessages.offer(msg);
        }
        mainHandler.post(new QueueDrainRunnable(this));
    }

    /**
     * Sends the stored push token to the server on a thread of its own (the request waits on that
     * thread's looper); the result goes to the listener.
     */
    void sendSaveAoiToken(final GexinListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GexinManager.getInstance(context).loadToken(listener);
            }
        }, "push-token").start();
    }
}
