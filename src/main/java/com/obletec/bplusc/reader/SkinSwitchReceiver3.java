/*
 * Refreshes the chapter list's UI resources on the skin-switch broadcast, the same action the tool
 * menu sends after changing skin, with the action compared regardless of case.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SkinSwitchReceiver3 extends BroadcastReceiver {
    final BookChapterList chapterList;

    SkinSwitchReceiver3(BookChapterList chapterList) {
        super();
        this.chapterList = chapterList;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase(
                "SKIN_SWITCH_BROADCASTcom.beldetix.client")) {
            chapterList.updateUIResource();
        }
    }
}
