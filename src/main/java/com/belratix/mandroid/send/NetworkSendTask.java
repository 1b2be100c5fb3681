package com.belratix.mandroid.send;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Sends the events that wait, when the phone is on the given kind of network: "WIFI" or "ALL".
 */
public class NetworkSendTask implements Runnable {

    private final Context context;
    private final String network;

    public NetworkSendTask(Context context, String network) {
        this.context = context;
        this.network = network;
    }

    @Override
    public void run() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return;
        }
        if ("WIFI".equals(network) && info.getType() != ConnectivityManager.TYPE_WIFI) {
            return;
        }
        DataSendManager.getInstance(context).flush();
    }
}
