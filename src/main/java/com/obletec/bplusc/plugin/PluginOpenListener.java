/*
 * On click, passes the current plugin's package name to PluginUtils.uninstallPackage, using
 * PluginInfo as the context.
 */
package com.obletec.bplusc.plugin;

import android.view.View;

class PluginOpenListener implements View.OnClickListener {
	final PluginInfo pluginInfo;
	
	PluginOpenListener(PluginInfo pluginInfo)
	{
		this.pluginInfo = pluginInfo;
	}

	@Override
	public void onClick(View view)
	{
		PluginUtils.uninstallPackage(pluginInfo,pluginInfo.pluginData.packageName);
	}
}
