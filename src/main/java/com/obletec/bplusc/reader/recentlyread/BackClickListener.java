/*
 * Closes the owning RecentlyReadMoreActivity when the bound view is clicked, by calling finish on
 * the activity passed in.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.view.View;

/**
 * 返回按钮监听<br>
 */
class BackClickListener implements View.OnClickListener {
    final RecentlyReadMoreActivity activity;

    /**
     * 构造<br>
     */
    BackClickListener(RecentlyReadMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
