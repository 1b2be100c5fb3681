package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryReceiver extends BroadcastReceiver
{
    BatteryReceiver(PageContentView pagecontentview)
    {
        super();
        pageView = pagecontentview;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // If the "level" or "icon-small" extra is missing, 0 is passed to the page view as the
        // value.
        int i = intent.getIntExtra("level", 0);
        int j = intent.getIntExtra("icon-small", 0);
        pageView.setStatusBarValue(i, j);
    }

    final PageContentView pageView;
}
