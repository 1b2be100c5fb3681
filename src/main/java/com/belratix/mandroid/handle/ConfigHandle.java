package com.belratix.mandroid.handle;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The library's settings. A value is read from the system property "mandroid." + name, else its
 * default: SEND_MODE 3 (5 stops sending), BEH_SEND_TARGET_ROOT the tracking path on the server
 * named by the property bplusc.server, MANA_APPKEY the property bplusc.appKey, MANA_APPV the
 * client's version, LOG_LEVEL 4 (every level) and each *_SWITCH "1" (on; "0" turns it off).
 */
public class ConfigHandle {

    private static ConfigHandle instance;

    private final Map<String, String> defaults = new HashMap<String, String>();

    private ConfigHandle(Context context) {
        defaults.put("SEND_MODE", "3");
        defaults.put("BEH_SEND_TARGET_ROOT",
                "http://" + System.getProperty("bplusc.server", "localhost:8080") + "/track/");
        defaults.put("MANA_MANUAL", "1");
        defaults.put("MANA_CHANNEL", "");
        defaults.put("MANA_APPKEY", System.getProperty("bplusc.appKey", ""));
        defaults.put("LOG_LEVEL", "4");
        defaults.put("SESSION_TIMEOUT", "30");
        String appv = "";
        try {
            appv = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appv = "";
        }
        defaults.put("MANA_APPV", appv == null ? "" : appv);
    }

    public static synchronized ConfigHandle getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigHandle(context);
        }
        return instance;
    }

    /** The setting's value; "" for an unknown name. */
    public String readValue(String name) {
        String v = System.getProperty("mandroid." + name);
        if (v != null) {
            return v;
        }
        v = defaults.get(name);
        return v == null ? "" : v;
    }

    private static String switchValue(String name) {
        String v = System.getProperty("mandroid." + name);
        if (v == null && instance != null) {
            v = instance.readValue(name);
        }
        return v == null || v.length() == 0 ? "1" : v;
    }

    public static String getTimedEventSwitch() {
        return switchValue("TIMED_EVENT_SWITCH");
    }

    public static String getCustomEventSwitch() {
        return switchValue("CUSTOM_EVENT_SWITCH");
    }

    public static String getParamEventSwitch() {
        return switchValue("PARAM_EVENT_SWITCH");
    }

    public static String getCrashSwitch() {
        return switchValue("CRASH_SWITCH");
    }

    public static String getUsageSwitch() {
        return switchValue("USAGE_SWITCH");
    }

    public static String getQueryStrSwitch() {
        return switchValue("QUERY_STR_SWITCH");
    }

    /** Log entries up to this level value are recorded. */
    public static int getLogLevel() {
        String v = System.getProperty("mandroid.LOG_LEVEL");
        if (v == null) {
            v = instance == null ? "4" : instance.readValue("LOG_LEVEL");
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 4;
        }
    }
}
