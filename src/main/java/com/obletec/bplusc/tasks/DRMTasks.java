/*
 * One shared instance holds the ids of chapter requests that are waiting for the network, and each
 * getInstance call replaces the chapter list it reports to. retryRequest either hands the id
 * straight back through onChapterRetry, or queues it and registers one connectivity receiver on
 * the application context. The first broadcast that finds the network up empties the queue,
 * unregisters the receiver and retries the ids in the order they were queued.
 */
package com.obletec.bplusc.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.BookChapterList;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests of the chapter list that failed for want of a network: they are retried, through
 * the chapter list, once the network is back.
 */
public class DRMTasks {

    private static DRMTasks instance;

    private BookChapterList owner;
    private final List<Integer> pending = new ArrayList<Integer>();
    private BroadcastReceiver receiver;

    private DRMTasks() {
    }

    public static synchronized DRMTasks getInstance(BookChapterList owner) {
        if (instance == null) {
            instance = new DRMTasks();
        }
        instance.owner = owner;
        return instance;
    }

    /** Retries the request now when the network is there, else when it comes back. */
    public synchronized void retryRequest(int requestId) {
        if (owner == null) {
            return;
        }
        if (NetworkManager.getInstance(owner).isNetworkAvailable()) {
            owner.onChapterRetry(requestId, 0, null);
            return;
        }
        // A duplicate id is queued only once.
        if (!pending.contains(requestId)) {
            pending.add(requestId);
        }
        // The null check keeps a second waiting request from registering a second receiver.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    retryPending();
                }
            };
            owner.getApplicationContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private synchronized void retryPending() {
        // A connectivity broadcast that still finds no network leaves the queue and the receiver
        // in place.
        if (owner == null || !NetworkManager.getInstance(owner).isNetworkAvailable()) {
            return;
        }
        // The ids are copied and the queue is emptied before the retries, so a retry that calls
        // retryRequest again queues into a fresh list and registers a new receiver.
        List<Integer> ids = new ArrayList<Integer>(pending);
        pending.clear();
        owner.getApplicationContext().unregisterReceiver(receiver);
        receiver = null;
        for (Integer id : ids) {
            owner.onChapterRetry(id, 0, null);
        }
    }
}
