/*
 * Opens the skin management screen. It records "set_pm_skin" as pendingPath, sends that as a
 * tracking event and then starts the SkinManagement activity from PluginManagement.
 */
package com.obletec.bplusc.plugin;

import android.content.Intent;
import android.view.View;

class SkinManagementOpenListener implements View.OnClickListener 
{
	final PluginManagement pluginManagement;
	
	SkinManagementOpenListener(PluginManagement pluginManagement)
	{
		this.pluginManagement = pluginManagement;
	}

	@Override
	public void onClick(View view) 
	{
		pluginManagement.pendingPath = "set_pm_skin";
		pluginManagement.startTrackOnEvent(pluginManagement.pendingPath,"");
		Intent intent = new Intent(pluginManagement, SkinManagement.class);
		pluginManagement.startActivity(intent);
	}
}
