/*
 * Receives results for PluginInfo and branches on msg.arg1. Code 0 stores the plugin list from
 * msg.obj, starts the current plugin's download and runs filterPlugins. Code 7071 opens a session
 * error dialog whose retry resends the presenter's request, unless
 * SessionErrorDialog.dismissStaleDialogs returns true.
 */
package com.obletec.bplusc.plugin;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.plugin.model.PluginInfoData;

import java.util.ArrayList;
import java.util.Iterator;

class PluginInfoHandler extends Handler
{
	final PluginInfo pluginInfo;
	
	PluginInfoHandler(PluginInfo pluginInfo)
	{
		this.pluginInfo = pluginInfo;
	}

	// Matching entries for the current plugin are found but not acted on.
	private void filterPlugins()
	{
		if (PluginInfo.sharedLayout != null && pluginInfo.pluginData != null)
		{
			Iterator<PluginInfoData> iterator = pluginInfo.pluginList.iterator();
			while (iterator.hasNext())
			{
				PluginInfoData data = iterator.next();
				if (data.id.startsWith(pluginInfo.pluginData.id))
				{
				}
			}
		}
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.arg1)
		{
			case 0:
				// This is an unchecked cast: msg.obj must be an ArrayList of PluginInfoData. The
				// list is stored before startDownload runs.
				pluginInfo.pluginList = (ArrayList<PluginInfoData>) msg.obj;
				
				pluginInfo.startDownload();
				
				filterPlugins();
				break;
			case 7071:

				if (!SessionErrorDialog.dismissStaleDialogs(pluginInfo))
				{
					new SessionErrorDialog(pluginInfo).handleSessionError(
							true, "7071", new PluginLoginRetryListener(this));
				}

				break;
		}
	}
}
