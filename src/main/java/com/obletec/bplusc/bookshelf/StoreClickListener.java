/*
 * Store-icon handler. It logs a tracking event and then passes an intent for MainScreen to the
 * notification dispatcher instead of starting it directly.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.mainscreen.MainScreen;

class StoreClickListener implements View.OnClickListener {
    
    final LocalMainActivity activity;
    
    StoreClickListener(LocalMainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.startTrackOnEvent("bs_click_StoreIcon","");
        Intent intent = new Intent(activity.context,MainScreen.class);
        // REORDER_TO_FRONT brings an existing MainScreen forward instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.getNotificationDispatcher().dispatch(intent);
    }
    
}
