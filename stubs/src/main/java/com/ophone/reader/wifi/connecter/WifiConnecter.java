/*
 * Stand-in for the WLAN connecter library (com.ophone.reader.wifi.connecter), which no registry
 * serves. The real library signs the phone in to an operator's WLAN hotspot; this stand-in only
 * switches Wi-Fi on where the system allows it and then runs the caller's follow-up.
 */
package com.ophone.reader.wifi.connecter;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiConnecter {

    private final Context context;
    private final Runnable onDone;

    /**
     * @param onDone run once the connection attempt is over, on its own thread
     */
    public WifiConnecter(Context context, Runnable onDone) {
        this.context = context;
        this.onDone = onDone;
    }

    /** Switches Wi-Fi on if it is off, then runs the follow-up. */
    public void connect() {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null && !wm.isWifiEnabled()) {
            try {
                wm.setWifiEnabled(true);
            } catch (SecurityException e) {
                // not allowed to switch Wi-Fi: carry on with what the phone has
            }
        }
        if (onDone != null) {
            new Thread(onDone).start();
        }
    }
}
