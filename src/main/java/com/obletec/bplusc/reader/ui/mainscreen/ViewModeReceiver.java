/*
 * Records in the switch layout's viewMode field which view the main screen reports it is showing:
 * 1 after the channel-list broadcast, 2 after the content broadcast.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Follows whether the channel list (1) or the content (2) is shown. */
class ViewModeReceiver extends BroadcastReceiver {

    final ViewModeSwitchLayout layout;

    ViewModeReceiver(ViewModeSwitchLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action leaves viewMode as it was.
        if ("MAIN_SCREEN_VIEW_MODE_IS_CHANNEL_SWITCHcom.beldetix.client".equals(action)) {
            layout.viewMode = 1;
        } else if ("MAIN_SCREEN_VIEW_MODE_IS_CONTENT_DISPLAYcom.beldetix.client".equals(action)) {
            layout.viewMode = 2;
        }
    }
}
