/*
 * Keeps one lazily created instance that forwards the online check to the shared NetworkManager
 * singleton.
 */
package com.obletec.bplusc.httpservice.netstate;

import android.content.Context;

import com.obletec.bplusc.httpservice.network.NetworkManager;

/**
 * Whether the device is online, for the web pages; asks the NetworkManager.
 */
public class NetState {

    private static NetState instance;

    private final NetworkManager manager;

    private NetState(Context context) {
        manager = NetworkManager.getInstance(context);
    }

    public static synchronized NetState getInstance(Context context) {
        // The first caller's context builds the instance; the contexts of later calls are ignored.
        if (instance == null) {
            instance = new NetState(context);
        }
        return instance;
    }

    public boolean isNetworkAvailable() {
        // True only when an active network exists and is both available and connected.
        return manager.isNetworkAvailable();
    }
}
