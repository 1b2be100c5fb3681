/*
 * Click handler for rows of the plug-in management list. It reads the row's plug-in data from the
 * view tag and opens the plug-in detail screen for that id.
 */
package com.obletec.bplusc.plugin;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.plugin.model.PluginInfoData;

class PluginItemClickListener implements View.OnClickListener{
	final PluginManagement management;
	
	PluginItemClickListener(PluginManagement pluginManagement) {
		management = pluginManagement;
	}

	@Override
	public void onClick(View view) {
		// The row's tag must be its PluginInfoData; a row with no tag fails on the id lookup
		// below.
		PluginInfoData info = (PluginInfoData) view.getTag();
		// Only the two ids below record a pending path and a tracking event on the management
		// screen, but every id still opens the detail screen.
		if (info.id.equals("0203")) {
			management.pendingPath = "set_pm_pdf";
			management.startTrackOnEvent(management.pendingPath, "");

		} else if (info.id.equals("0204")) {
			management.pendingPath = "set_pm_office";
			management.startTrackOnEvent(management.pendingPath, "");
		}

		Intent intent = new Intent(management, PluginInfo.class);
		intent.putExtra("PLUGIN_ID_TAG", info.id);
		// Request code 0 sends the detail screen's result back to the management activity.
		management.startActivityForResult(intent, 0);
	}

}
