package com.obletec.bplusc.config;

import com.obletec.bplusc.preferences.ReaderPreferences;

/**
 * The user's settings that the note screen reads and writes, kept in ReaderPreferences.
 */
public final class UserSettings {

    private UserSettings() {
    }

    public static boolean isNightMode() {
        return ReaderPreferences.isNightMode();
    }

    public static void setSinaWeiboBound(boolean bound) {
        ReaderPreferences.setBindSinaWibo(bound);
    }

    public static void save() {
        ReaderPreferences.save();
    }
}
