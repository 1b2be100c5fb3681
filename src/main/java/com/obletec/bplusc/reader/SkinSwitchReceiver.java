/*
 * Calls updateUIResource on the owning BuyMonthticket when the skin-switch broadcast arrives,
 * ignoring every other action.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 换肤广播接收者
 */
class SkinSwitchReceiver extends BroadcastReceiver {
    final BuyMonthticket buyMonthticket;

    /**
     * 换肤广播接收者
     */
    SkinSwitchReceiver(BuyMonthticket buyMonthticket) {
        this.buyMonthticket = buyMonthticket;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is the receiver of the comparison, so a broadcast with a null action is
        // ignored rather than throwing.
        if ("SKIN_SWITCH_BROADCASTcom.beldetix.client"
                .equalsIgnoreCase(intent.getAction())) {
            this.buyMonthticket.updateUIResource();
        }
    }
}
