package com.obletec.bplusc.logging;

import android.content.Context;

/**
 * Tracking for one screen: reports the screen's showing and hiding to {@link TrackManager}.
 */
public class Tracker {

    private final Context context;

    public Tracker(Context context) {
        this.context = context;
    }

    public void onResume() {
        TrackManager.getInstance().onResume(context);
    }

    public void onPause() {
        TrackManager.getInstance().onPause(context);
    }
}
