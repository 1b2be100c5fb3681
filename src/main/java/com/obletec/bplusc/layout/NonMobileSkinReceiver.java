/*
 * Reloads NonMobileUserRetrievePassword's UI resources when the skin-switch broadcast arrives.
 */
package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 皮肤切换监听
 */
class NonMobileSkinReceiver extends BroadcastReceiver {
    final NonMobileUserRetrievePassword screen;

    NonMobileSkinReceiver(NonMobileUserRetrievePassword password) {
        screen = password;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The comparison starts from the constant, so a null action simply fails to match; case is
        // ignored.
        if ("SKIN_SWITCH_BROADCASTcom.beldetix.client".equalsIgnoreCase(intent.getAction())) {
            screen.updateUIResource();
        }
    }
}
