/*
 * Reloads MobileUserRetrievePassword's UI resources when the skin-switch broadcast arrives.
 */
package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PasswordRetrieveSkinReceiver extends BroadcastReceiver {
    final MobileUserRetrievePassword passwordScreen;

    PasswordRetrieveSkinReceiver(MobileUserRetrievePassword screen) {
        passwordScreen = screen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The comparison starts from the constant, so a null action fails to match, and case is
        // ignored, as in NonMobileSkinReceiver.
        if ("SKIN_SWITCH_BROADCASTcom.beldetix.client".equalsIgnoreCase(intent
                .getAction())) {
            passwordScreen.updateUIResource();
        }
    }
}
