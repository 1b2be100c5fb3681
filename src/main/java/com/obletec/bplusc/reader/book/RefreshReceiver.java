/*
 * Broadcast receiver that asks the page view to refresh its displayed time on every intent it
 * receives. The intent's contents are ignored.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver
{
    RefreshReceiver(PageContentView pageView)
    {
        super();
        this.pageView = pageView;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        pageView.updateTime();
    }

    final PageContentView pageView;
}
