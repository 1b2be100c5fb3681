/*
 * On click, shows the delete dialog in mode 2 on PluginInfo's fragment manager; confirming hands 2
 * to the activity's onConfirmDelete.
 */
package com.obletec.bplusc.plugin;

import android.view.View;

class UninstallClickListener implements View.OnClickListener {
	final PluginInfo pluginInfo;
	
	UninstallClickListener(PluginInfo pluginInfo)
	{
		this.pluginInfo = pluginInfo;
	}

	@Override
	public void onClick(View view)
	{
		new DeletePluginDialog2(2).show(pluginInfo.getSupportFragmentManager(), "dialog");
	}
}
