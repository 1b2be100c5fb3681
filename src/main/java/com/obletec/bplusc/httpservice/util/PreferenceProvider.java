package com.obletec.bplusc.httpservice.util;

import android.content.SharedPreferences;

import com.obletec.bplusc.preferences.ReaderPreferences;

/**
 * Hands the HTTP service the application's preferences (null before they are loaded).
 */
public final class PreferenceProvider {

    private PreferenceProvider() {
    }

    public static SharedPreferences getPreferences() {
        return ReaderPreferences.getPrefs();
    }
}
