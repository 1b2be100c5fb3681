/*
 * Listens for broadcasts and reloads the page's data only for the rankotherpage.action.refresh
 * action. The comparison is made on the constant, so an intent with no action is simply ignored.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the rank page when a refresh broadcast arrives.
 */
class RefreshReceiver extends BroadcastReceiver {
    final RankOtherPage page;

    RefreshReceiver(final RankOtherPage page) {
        super();
        this.page = page;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("rankotherpage.action.refresh".equals(intent.getAction())) {
            page.requestData();
        }
    }
}
