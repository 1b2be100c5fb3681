package com.obletec.bplusc.settings;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

import com.obletec.bplusc.logging.AppLogger;

/**
 * The screen's brightness, brightness mode and sleep timeout: the system's values, and the
 * reader's own brightness for one screen's window. Changing the system values needs the
 * permission to write settings; without it the change is logged and skipped.
 */
public final class BrightnessSettings {

    private static final String TAG = "BrightnessSettings";

    private BrightnessSettings() {
    }

    /** The system's screen brightness, 0 to 255. */
    public static int getBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    /** Lights this screen's window at the level (0 to 255); 0 or less follows the system. */
    public static void setBrightness(Activity activity, int level) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = level <= 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.min(level, 255) / 255f;
        activity.getWindow().setAttributes(lp);
    }

    /** The system's screen sleep timeout in milliseconds. */
    public static int getScreenOffTimeout(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
    }

    /** Sets the system's screen sleep timeout in milliseconds; 0 or less leaves it. */
    public static void setScreenOffTimeout(Context context, int timeoutMs) {
        if (timeoutMs <= 0) {
            return;
        }
        putSystemInt(context, Settings.System.SCREEN_OFF_TIMEOUT, timeoutMs);
    }

    public static void applyScreenOffTimeout(Context context, int timeoutMs) {
        setScreenOffTimeout(context, timeoutMs);
    }

    /** Sets the system's brightness mode: 0 manual, 1 automatic; other values are ignored. */
    public static void setScreenBrightnessMode(Context context, int mode) {
        if (mode != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                && mode != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            return;
        }
        putSystemInt(context, Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    public static void apply(Context context, int mode) {
        setScreenBrightnessMode(context, mode);
    }

    public static void applyMode(Context context, int mode) {
        setScreenBrightnessMode(context, mode);
    }

    private static void putSystemInt(Context context, String name, int value) {
        try {
            Settings.System.putInt(context.getContentResolver(), name, value);
        } catch (SecurityException e) {
            AppLogger.error(TAG, "cannot set " + name + ": " + e.getMessage());
        } catch (IllegalArgumentException e) {
            AppLogger.error(TAG, "cannot set " + name + ": " + e.getMessage());
        }
    }
}
