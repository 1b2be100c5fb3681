package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A skin switch redraws the local-file screen in the new skin. */
class SkinSwitchReceiver extends BroadcastReceiver {

    final LocalFileActivity activity;

    SkinSwitchReceiver(LocalFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!activity.destroyed) {
            activity.updateUIResource();
        }
    }
}
