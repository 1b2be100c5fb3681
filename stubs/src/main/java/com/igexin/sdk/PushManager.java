/*
 * Stand-in for the push SDK's entry class (com.igexin.sdk.PushManager), which no registry serves.
 * There is no push server here: the stand-in only keeps whether the client asked to receive
 * pushes, and no message ever arrives.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private volatile boolean running;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts receiving pushes. */
    public void initialize(Context context) {
        running = true;
    }

    /** Stops receiving pushes. */
    public void stopService(Context context) {
        running = false;
    }

    public boolean isPushTurnedOn(Context context) {
        return running;
    }
}
