/*
 * Moves the single plugin shown by PluginInfo through its states when its action button is tapped.
 * The new state is written to pluginInfo.pluginData, and the matching PluginInfo call then pauses,
 * starts or installs. At the end the shared status view is redrawn from that state. Starting a
 * download needs mounted external storage and a network. If the plugin list is not loaded yet,
 * startPresenter fetches it, and PluginInfoHandler starts the download when it arrives.
 */
package com.obletec.bplusc.plugin;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.logging.StorageUtils;
import com.beldetix.client.R;

class PluginActionClickListener implements View.OnClickListener
{
	final PluginInfo pluginInfo;

	PluginActionClickListener(PluginInfo pluginInfo)
	{
		this.pluginInfo = pluginInfo;
	}

	@Override
	public void onClick(View view)
	{
		// With no pluginData the tap does nothing.
		if (pluginInfo.pluginData != null)
		{
			switch (pluginInfo.pluginData.state)
			{
				case DOWNLOADING:
					pluginInfo.pluginData.state = PluginState.PAUSE;
					pluginInfo.pauseDownload();
					break;
				case PAUSE:
					// Without a network a toast is shown, and the state stays PAUSE with no
					// redraw.
					if (!NetworkManager.getInstance(pluginInfo).isNetworkAvailable()) 
					{
						Toast.makeText(pluginInfo, pluginInfo.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
						return;
					}
					
					pluginInfo.pluginData.state = PluginState.DOWNLOADING;
					pluginInfo.startDownload();
					break;
				case CAN_DOWNLOAD:
					// Storage is checked before the network, so when both are missing only the
					// storage toast appears.
					if (!StorageUtils.isExternalStorageMounted())
					{
						Toast.makeText(pluginInfo, R.string.plug_in_no_sdcard_alert, Toast.LENGTH_SHORT).show();
						return;
					}
					
					if (!NetworkManager.getInstance(pluginInfo).isNetworkAvailable())
					{
						Toast.makeText(pluginInfo, pluginInfo.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
						return;
					}
					
					pluginInfo.pluginData.state = PluginState.DOWNLOADING;
					if (pluginInfo.pluginList != null)
					{
						pluginInfo.startDownload();
					}
					else
					{
						pluginInfo.startPresenter();
					}
					break;
				case CAN_INSTALL:
					// Install source order: saved filePath, then a path built from the URL hash,
					// else none. With none, pluginData.state and the view both become
					// CAN_DOWNLOAD.
					if (pluginInfo.pluginData.filePath != null)
					{
						pluginInfo.installApk(pluginInfo.pluginData.filePath);
					}
					else if (pluginInfo.pluginData.downloadUrl != null)
					{
						pluginInfo.pluginData.filePath = "/sdcard/Reader_beldetix/Books/" + HttpStorageUtils.hashOf
								(pluginInfo.pluginData.downloadUrl) + ".apk";
						pluginInfo.installApk(pluginInfo.pluginData.filePath);
					}
					else
					{
						pluginInfo.pluginData.state = PluginState.CAN_DOWNLOAD;
						PluginInfo.updateStatusView(PluginState.CAN_DOWNLOAD);
						return;
					}
					break;
			}
			
			// States the switch does not handle, such as CAN_USE or USING, are redrawn unchanged.
			PluginInfo.updateStatusView(pluginInfo.pluginData.state);
		}
	}
}
