package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Keeps the title a page announces (MAIN_SCREEN_TOP_TITLE_UPDATE) for its channel and tab and
 * shows it; a city change or a refresh fetches the weather again.
 */
class TopTitleReceiver extends BroadcastReceiver {

    final TopTitleView view;

    TopTitleReceiver(TopTitleView view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("MAIN_SCREEN_TOP_TITLE_UPDATEcom.beldetix.client".equals(action)) {
            String channel = intent.getStringExtra("CHANNEL_NAVIGATION_VIEW");
            String bottom = intent.getStringExtra("BOTTOM_NAVIGATION_VIEW");
            HashMap key = new HashMap();
            key.put("CHANNEL_NAVIGATION_VIEW", channel);
            key.put("BOTTOM_NAVIGATION_VIEW", bottom);
            view.titleCache.put(key, intent.getStringExtra("TOP_TITLE_VIEW"));
            view.updateTitle(channel, bottom);
        } else if ("CHANGE_CITY_REFRESH_ACTIONcom.beldetix.client".equals(action)
                || "WEB_VIEW_REFRESH_ACTIONcom.beldetix.client".equals(action)) {
            view.refreshWeather();
        }
    }
}
