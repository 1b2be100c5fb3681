/*
 * Handles a long press on the plugin action button. DOWNLOADING, PAUSE, CAN_INSTALL and INSTALLING
 * open the delete dialog in mode 1. For CAN_UPDATE, USING and CAN_USE, a ZIP plugin gets the mode
 * 2 dialog, while an APK plugin is uninstalled directly through PluginUtils.uninstallPackage.
 * Other states and types return false, so the press is not consumed.
 */
package com.obletec.bplusc.plugin;

import android.view.View;

class PluginActionLongClickListener implements View.OnLongClickListener
{
	final PluginInfo pluginInfo;
	
	PluginActionLongClickListener(PluginInfo pluginInfo)
	{
		this.pluginInfo = pluginInfo;
	}

	@Override
	public boolean onLongClick(View view)
	{
		if (pluginInfo.pluginData != null)
		{
			switch (pluginInfo.pluginData.state)
			{
				case DOWNLOADING:
				case PAUSE:
				case CAN_INSTALL:
				case INSTALLING:
					new DeletePluginDialog2(1).show(pluginInfo.getSupportFragmentManager(), "dialog");
					return true;

				case CAN_UPDATE:
				case USING:
				case CAN_USE:
					
					if (pluginInfo.pluginData.type == PluginType.ZIP_PLUG_IN)
					{
						new DeletePluginDialog2(2).show(pluginInfo.getSupportFragmentManager(), "dialog");
						return true;
					}
					else if (pluginInfo.pluginData.type == PluginType.APK_PLUG_IN)
					{
						PluginUtils.uninstallPackage(pluginInfo,pluginInfo.pluginData.packageName);
						return true;
					}
					break;
			}
		}
		
		return false;
	}
}
