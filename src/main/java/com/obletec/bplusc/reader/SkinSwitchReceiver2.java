/*
 * Refreshes the FascicleList's UI resources when the skin switch action arrives and ignores other
 * intents; calling equals on the constant makes a null action just fail the check.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SkinSwitchReceiver2 extends BroadcastReceiver {

    final FascicleList fascicleList;

    SkinSwitchReceiver2(FascicleList fascicleList) {
        this.fascicleList = fascicleList;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 更新
        if ("SKIN_SWITCH_BROADCASTcom.beldetix.client".equals(intent.getAction())) {
            fascicleList.updateUIResource();
        }
    }

}
