package com.obletec.bplusc.httpservice.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Answers whether the device is online and over which kind of connection. One instance serves the
 * whole application; init() starts following connectivity changes and release() stops it.
 */
public class NetworkManager {

    private static NetworkManager instance;

    private final Context context;

    /** The last state seen by the connectivity receiver, or null before init(). */
    private static String lastState;

    private BroadcastReceiver receiver;

    private NetworkManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    private NetworkInfo activeInfo() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = activeInfo();
        return info != null && info.isAvailable() && info.isConnected();
    }

    public boolean isConnected() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected();
    }

    public boolean isNetworkConnected() {
        return isConnected();
    }

    public NetworkType getNetworkType() {
        NetworkInfo info = activeInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.UNKNOWN;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            String apn = info.getExtraInfo();
            if (apn != null && apn.toLowerCase().contains("wap")) {
                return NetworkType.MOBILE_WAP;
            }
            return NetworkType.MOBILE_NET;
        }
        return NetworkType.UNKNOWN;
    }

    /**
     * Called when the network is missing and the user asked for something that needs it: true
     * when the caller should tell the user so.
     */
    public boolean showNetworkDialog(Context context) {
        return !isNetworkAvailable();
    }

    /**
     * True when downloads are to wait for Wi-Fi: the user asked for Wi-Fi first and the phone is
     * on another kind of network.
     */
    public boolean isDownloadRestricted(Context context) {
        return com.obletec.bplusc.preferences.ReaderPreferences.isWlanFirst() && getNetworkType() != NetworkType.WIFI;
    }

    /** True when a download may go on over the current network. */
    public boolean checkNetwork(Context context) {
        return isNetworkAvailable() && !isDownloadRestricted(context);
    }

    /**
     * True when a download stopped for the network may be paused: connectivity is being
     * followed (init() was called), so it can be taken up again.
     */
    public synchronized boolean canPause() {
        return receiver != null;
    }

    /** Starts following connectivity changes. */
    public synchronized void init() {
        lastState = describe();
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    lastState = describe();
                }
            };
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /** Stops following connectivity changes. */
    public synchronized void release() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // not registered any more
            }
            receiver = null;
        }
    }

    /** "WIFI", "2G", "3G", "4G" or "NONE" for the current connection. */
    private String describe() {
        NetworkInfo info = activeInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "3G";
        }
    }

    /** The current connection's name ("WIFI", "2G", "3G", "4G", "NONE"); "NONE" before getInstance. */
    public static String getNetworkTypeName() {
        NetworkManager manager = instance;
        if (manager == null) {
            return "NONE";
        }
        // interned, so that callers comparing with == "WIFI" see the same string
        return manager.describe().intern();
    }

    /** The network state tracked events carry. */
    public static String getNetState() {
        return getNetworkTypeName();
    }

    public static String getNetworkState() {
        return getNetworkTypeName();
    }
}
