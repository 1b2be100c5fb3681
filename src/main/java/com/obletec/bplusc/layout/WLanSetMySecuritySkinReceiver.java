/*
 * Reloads WLanSetMySecurity's UI resources when the skin-switch broadcast arrives.
 */
package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 皮肤切换监听
 */
class WLanSetMySecuritySkinReceiver extends BroadcastReceiver {
    final WLanSetMySecurity securityScreen;

    WLanSetMySecuritySkinReceiver(WLanSetMySecurity security) {
        securityScreen = security;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unlike the other skin receivers in this package, this match is case-sensitive; calling
        // equals on the constant means a null action cannot throw.
        if ("SKIN_SWITCH_BROADCASTcom.beldetix.client".equals(intent.getAction())) {
            securityScreen.updateUIResource();
        }
    }
}
