package com.belratix.mandroid.handle;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sessions of use: a session is identified by the time it began, and a new one begins after the
 * app was left unused longer than SESSION_TIMEOUT seconds.
 */
public final class SessionHandle {

    private static final String PREFS = "mandroid";

    private SessionHandle() {
    }

    public static synchronized long getSessionId(Context context, ConfigHandle config) {
        long timeoutMs = 30000L;
        if (config != null) {
            try {
                timeoutMs = Long.parseLong(config.readValue("SESSION_TIMEOUT")) * 1000L;
            } catch (NumberFormatException e) {
                timeoutMs = 30000L;
            }
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long session = prefs.getLong("session_id", 0L);
        long last = prefs.getLong("session_last", 0L);
        if (session == 0L || now - last > timeoutMs) {
            session = now;
        }
        prefs.edit().putLong("session_id", session).putLong("session_last", now).commit();
        return session;
    }
}
