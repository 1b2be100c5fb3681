/*
 * Opens the font management screen. It records "set_pm_font" as pendingPath, sends that as a
 * tracking event and then starts the FontManagement activity from PluginManagement.
 */
package com.obletec.bplusc.plugin;

import android.content.Intent;
import android.view.View;

class FontManagementOpenListener implements View.OnClickListener 
{
	final PluginManagement pluginManagement;
	
	FontManagementOpenListener(PluginManagement pluginManagement)
	{
		this.pluginManagement = pluginManagement;
	}

	@Override
	public void onClick(View view) 
	{
		pluginManagement.pendingPath = "set_pm_font";
		pluginManagement.startTrackOnEvent(pluginManagement.pendingPath,"");
		Intent intent = new Intent(pluginManagement, FontManagement.class);
		pluginManagement.startActivity(intent);
	}
}
