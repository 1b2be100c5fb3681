/*
 * Reacts to package install and removal broadcasts for the plugin shown in PluginInfo and ignores
 * broadcasts for other packages. An install marks the plugin USING and clears its progress, its
 * downloaded file and its stored config. A removal marks the plugin not installed, shows
 * CAN_DOWNLOAD and deletes the file.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.httpservice.download.HttpStorageUtils;

class PackageChangeReceiver2 extends BroadcastReceiver
{
	final PluginInfo pluginInfo;
	
	PackageChangeReceiver2(PluginInfo pluginInfo)
	{
		this.pluginInfo = pluginInfo;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// the data string has the form "package:<name>"
		if (!intent.getDataString().substring(8).equals(pluginInfo.pluginData.packageName)) 
		{
			return;
		} 
		
		if (action.equals("android.intent.action.PACKAGE_ADDED"))
		{
			PluginInfo.updateStatusView(PluginState.USING);
			pluginInfo.pluginData.progress = "0.0";
			PluginUtils.deletePath(pluginInfo.pluginData.filePath);
			HttpStorageUtils.deleteConfig(pluginInfo.pluginData.id);
		} 
		else if (action.equals("android.intent.action.PACKAGE_REMOVED")) 
		{
			pluginInfo.pluginData.installed = false;
			PluginInfo.updateStatusView(PluginState.CAN_DOWNLOAD);
			PluginUtils.deletePath(pluginInfo.pluginData.filePath);
		} 
	}
}
