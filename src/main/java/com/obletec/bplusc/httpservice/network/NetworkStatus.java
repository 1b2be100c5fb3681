package com.obletec.bplusc.httpservice.network;

import android.content.Context;

/**
 * Tells a screen whether a request can go out: a network error is the lack of a connection.
 */
public class NetworkStatus {

    private static NetworkStatus instance;

    private NetworkStatus() {
    }

    public static synchronized NetworkStatus getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkStatus();
        }
        return instance;
    }

    public boolean isNetworkError(Context context) {
        return !NetworkManager.getInstance(context).isNetworkAvailable();
    }
}
