/*
 * Forwards each click on the bound view to the activity's submit method and holds no state of its
 * own.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.view.View;

/**
 * 修改Wlan密码交互按钮<br>
 */
class WlanPasswordClickListener implements View.OnClickListener {
    final WlanModifyPassword activity;

    /**
     * 构造<br>
     */
    WlanPasswordClickListener(WlanModifyPassword activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.submit();
    }
}
