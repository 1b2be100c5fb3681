/*
 * Stand-in for the WLAN connecter library's connection checker (com.ophone.reader.wifi.connecter),
 * which no registry serves. It answers from the phone's own Wi-Fi state.
 */
package com.ophone.reader.wifi.connecter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

public final class WifiConnectionChecker {

    private static WifiManager wifiManager;
    private static BroadcastReceiver receiver;

    private WifiConnectionChecker() {
    }

    public static void init(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** Whether Wi-Fi is switched off (or unknown before init). */
    public static boolean isWlanClosed() {
        return wifiManager == null || !wifiManager.isWifiEnabled();
    }

    /**
     * Follows the Wi-Fi state from now on; onChange, if given, runs on each change.
     */
    public static synchronized void prepare(Context context, final Runnable onChange) {
        init(context);
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (onChange != null) {
                    onChange.run();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    public static synchronized void release(Context context) {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // registered with another context: nothing to undo here
            }
            receiver = null;
        }
    }
}
