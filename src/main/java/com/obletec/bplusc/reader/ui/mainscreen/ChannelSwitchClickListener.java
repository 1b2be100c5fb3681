/*
 * A click on the title's channel button logs an event, then broadcasts a request that the main
 * screen slide the channel list in.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Intent;
import android.view.View;

/** The title's channel button slides the channel list in. */
class ChannelSwitchClickListener implements View.OnClickListener {

    final TopTitleView view;

    ChannelSwitchClickListener(TopTitleView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The event is logged with an empty value before the broadcast goes out.
        view.logEvent("sideflip_from_title", "");
        view.context.sendBroadcast(new Intent("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_CHANNEL_SWITCH_ACTIONcom.beldetix.client"));
    }
}
