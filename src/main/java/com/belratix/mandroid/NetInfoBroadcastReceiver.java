package com.belratix.mandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belratix.mandroid.send.NetworkSendTask;

/**
 * When the phone gets a connection again, sends what was recorded while it had none.
 */
public class NetInfoBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            new Thread(new NetworkSendTask(context, "ALL")).start();
        }
    }
}
