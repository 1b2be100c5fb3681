/*
 * Refreshes the font screen when a skin switch is broadcast. When the action matches, compared
 * ignoring case, it reloads the UI resources first and then redraws the font items.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SkinSwitchReceiver extends BroadcastReceiver 
{
	final FontManagement fontManagement;
	
	SkinSwitchReceiver(FontManagement fontManagement)
	{
		this.fontManagement = fontManagement;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if ("SKIN_SWITCH_BROADCASTcom.beldetix.client".equalsIgnoreCase(intent.getAction())) 
		{
			fontManagement.updateUIResource();
			fontManagement.refreshFontItems();
		}
	}
}
