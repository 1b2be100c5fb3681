package com.obletec.bplusc.settings;

import android.content.Context;

/**
 * The screen's backlight as the magazine reader sets it.
 */
public final class ScreenSettings {

    private ScreenSettings() {
    }

    /** Sets the system's brightness mode: 0 manual, 1 automatic. */
    public static void applyBacklight(Context context, int mode) {
        BrightnessSettings.setScreenBrightnessMode(context, mode);
    }
}
