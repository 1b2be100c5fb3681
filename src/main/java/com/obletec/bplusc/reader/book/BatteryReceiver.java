/*
 * Broadcast receiver that reads the battery level and the small icon id from the intent extras and
 * passes both to the page view's status bar.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryReceiver extends BroadcastReceiver
{
    BatteryReceiver(PageContentView pageView)
    {
        super();
        this.pageView = pageView;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A missing extra yields 0 for level or icon.
        int level = intent.getIntExtra("level", 0);
        int icon = intent.getIntExtra("icon-small", 0);
        pageView.setStatusBarValue(level, icon);
    }

    final PageContentView pageView;
}
