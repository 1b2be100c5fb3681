/*
 * Recolors the owning layout by calling refreshTheme on every broadcast it is registered for,
 * without checking the intent's action.
 */
package com.obletec.bplusc.gexin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ThemeReceiver extends BroadcastReceiver
{
    final GexinLayout owner;

    ThemeReceiver(GexinLayout owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        owner.refreshTheme();
    }
}
