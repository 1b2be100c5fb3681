package com.belratix.mandroid.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * What the library tells the server about the device: ids, system, network, SIM, memory and
 * battery. Values the device refuses to give are "" (or null where the caller substitutes).
 */
public final class AndroidUtils {

    private static final String PREFS = "mandroid";

    private AndroidUtils() {
    }

    /** The id this library stored for the device, or null. */
    public static String readStoredUuid(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("uuid", null);
    }

    public static void saveUuid(Context context, String uuid) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString("uuid", uuid).commit();
    }

    /** The system's id of the device, or null. */
    public static String readDeviceUuid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A new random id. */
    public static String generateUuid(Context context) {
        return UUID.randomUUID().toString();
    }

    /** The distribution channel named by the application's meta-data CHANNEL, or "". */
    public static String getChannelInfo(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(e);
        }
        return "";
    }

    public static String getOsInfo() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getDevBuild() {
        return Build.MANUFACTURER + "_" + Build.MODEL;
    }

    /** The advertising id; none is available without the ad services, so null. */
    public static String getIfa(Context context) {
        return null;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The SIM's subscriber id, or "" when unknown or not permitted. */
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** "operator-network-mcc-mnc" of the SIM, with "" and 0 for what is unknown. */
    public static String getUiccInfo(Context context) {
        TelephonyManager tm = telephony(context);
        if (tm == null) {
            return "--0-0";
        }
        String op = tm.getSimOperator();
        String mcc = op != null && op.length() >= 5 ? op.substring(0, 3) : "0";
        String mnc = op != null && op.length() >= 5 ? op.substring(3) : "0";
        String simName = tm.getSimOperatorName() == null ? "" : tm.getSimOperatorName();
        String netName = tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
        return simName + "-" + netName + "-" + mcc + "-" + mnc;
    }

    /** "WIFI", "MOBILE" or "NONE". */
    public static String getNetInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    /** Free memory in kilobytes. */
    public static String getMemoryLeft(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return String.valueOf(mi.availMem / 1024);
    }

    /** Battery charge in percent, or -1 when unknown. */
    public static int getPowerLevel(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }
}
