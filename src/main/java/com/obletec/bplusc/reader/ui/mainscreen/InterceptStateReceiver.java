package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Lets a page that scrolls sideways itself ask the flip layout to stop taking sideways drags
 * (MAIN_SCREEN_ABANDON_INTERCEPT_ACTION) and to take them again (..._RECOVER_...).
 */
class InterceptStateReceiver extends BroadcastReceiver {

    final FlipScrollLayout layout;

    InterceptStateReceiver(FlipScrollLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("MAIN_SCREEN_ABANDON_INTERCEPT_ACTIONcom.beldetix.client".equals(action)) {
            layout.interceptEnabled = false;
        } else if ("MAIN_SCREEN_RECOVER_INTERCEPT_ACTIONcom.beldetix.client".equals(action)) {
            layout.interceptEnabled = true;
        }
    }
}
