/*
 * Holds one process-wide queue of events and sends them one at a time as form posts on a daemon
 * thread. enqueue starts that thread when none is running. The thread stops after ten idle
 * seconds. An event that fails to send goes to the unsent list. flush moves the unsent events back
 * into the queue. prepare empties both the queue and the list, but does not stop a thread that is
 * already running.
 */
package com.belratix.mandroid.send;

import android.content.Context;

import com.belratix.mandroid.Track;
import com.belratix.mandroid.event.EventData;
import com.belratix.mandroid.tools.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Sends the recorded events to the tracking server ({@link Track#getSendTargetRoot()} + "collect")
 * as form posts. Its loop runs on its own thread and ends after ten seconds without events; a new
 * event starts it again. Events that could not be sent wait until {@link #flush()}.
 */
public class DataSendManager implements Runnable {

    private static final long IDLE_MS = 10000L;

    private static DataSendManager instance;

    private final LinkedBlockingQueue<EventData> queue = new LinkedBlockingQueue<EventData>();
    private final List<EventData> unsent = new ArrayList<EventData>();
    /**
     * Volatile so isRunning sees the current value; it is set and cleared only under this object's
     * lock.
     */
    private volatile boolean running;

    private DataSendManager() {
    }

    public static synchronized DataSendManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataSendManager();
        }
        return instance;
    }

    /** Makes the manager ready for a new start of the library: events of an earlier one are dropped. */
    public static synchronized void prepare() {
        if (instance != null) {
            instance.queue.clear();
            synchronized (instance.unsent) {
                instance.unsent.clear();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** Queues the event and makes sure the loop runs. */
    public void enqueue(EventData event) {
        // The event is offered before the lock is taken. If the loop is just stopping, it either
        // still sees this event and continues, or it has already cleared running, in which case
        // the check below starts a new thread.
        queue.offer(event);
        synchronized (this) {
            if (!running) {
                running = true;
                Thread t = new Thread(this, "mandroid-send");
                t.setDaemon(true);
                t.start();
            }
        }
    }

    /** Sends the events that failed before. */
    public void flush() {
        List<EventData> retry;
        synchronized (unsent) {
            // The list is copied and cleared under its lock, so an event that fails again while
            // this retry is running goes back into the list for the next flush instead of being
            // lost or sent twice here.
            retry = new ArrayList<EventData>(unsent);
            unsent.clear();
        }
        for (EventData e : retry) {
            queue.offer(e);
        }
        if (!retry.isEmpty()) {
            synchronized (this) {
                if (!running) {
                    running = true;
                    Thread t = new Thread(this, "mandroid-send");
                    t.setDaemon(true);
                    t.start();
                }
            }
        }
    }

    /** Number of events waiting to be sent. */
    public int pendingCount() {
        synchronized (unsent) {
            // An event the loop has taken from the queue but not yet finished sending is in
            // neither collection, so it is not counted.
            return queue.size() + unsent.size();
        }
    }

    @Override
    public void run() {
        synchronized (this) {
            running = true;
        }
        try {
            while (true) {
                EventData event = queue.poll(IDLE_MS, TimeUnit.MILLISECONDS);
                if (event == null) {
                    synchronized (this) {
                        // The queue is checked again under the lock that enqueue uses, so the loop
                        // can only stop when no event that was offered is left behind.
                        if (queue.isEmpty()) {
                            running = false;
                            return;
                        }
                    }
                    continue;
                }
                // Failed events are not put back into the queue, so an unreachable server is not
                // retried in a tight loop.
                if (!send(event)) {
                    synchronized (unsent) {
                        unsent.add(event);
                    }
                }
            }
        } catch (InterruptedException e) {
            // After an interrupt, events still in the queue stay there until the next enqueue or
            // flush starts a new thread.
            synchronized (this) {
                running = false;
            }
        }
    }

    private boolean send(EventData event) {
        String root = Track.getSendTargetRoot();
        // With no target root the event counts as failed and goes to the unsent list.
        if (root == null || root.length() == 0) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            // The device id is added as one more field after the event's own fields, for example
            // "eid=X&label=&start=1000&dur=0&uuid=abc".
            String body = event.toQuery() + "&uuid=" + (Track.getUuid() == null ? "" : Track.getUuid());
            conn = (HttpURLConnection) new URL(root + "collect").openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Only 2xx counts as sent; for example, 204 succeeds, while 302 or 500 put the event
            // into the unsent list.
            return code >= 200 && code < 300;
        } catch (IOException e) {
            Logger.log("event not sent: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
