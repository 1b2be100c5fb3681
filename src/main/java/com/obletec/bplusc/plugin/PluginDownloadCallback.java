/*
 * Applies download progress messages to the plugin page held in PluginInfo. Messages whose
 * downloadId is null or differs from PluginInfo.pluginId are ignored. A delete request removes the
 * stored config. Other requests show a notification on status 3, copy progress, sizes and path
 * into the tag of PluginInfo.sharedLayout, and set the status view from the status code. The
 * callback returns false once the layout is updated or found missing, and true otherwise.
 */
package com.obletec.bplusc.plugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.reader.recentlyread.NotificationHelper;
import com.obletec.bplusc.reader.recentlyread.NotificationType;

final class PluginDownloadCallback implements Handler.Callback
{
	PluginDownloadCallback()
	{
	}

	/**
	 * update view
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		boolean bool = true;
		Bundle bundle = msg.getData();
		DownloadData data = (DownloadData) bundle.getSerializable("plugin_down_data");
		
		// The null checks run first, so equals is never called on a null id.
		if ((data.downloadId == null) || (PluginInfo.pluginId == null) || (!data.downloadId.equals(PluginInfo.pluginId)))
		{
			return bool;
		}
		
		PluginInfoData dataInTag;
		downloadContent content = (downloadContent) bundle.getSerializable("download");
		
		if (content.getRequestMsgType() == DownloadAction.DOWNLOAD_PLUGIN_DELETE)
		{
			HttpStorageUtils.deleteConfig(data.downloadId);
		}
		else
		{
			if (data.status == 3)
			{
				NotificationHelper.showDownloadNotification(HttpStorageUtils.getContext(), 
						data, DownloadState.DOWNLOAD_FINISH.ordinal(), NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
			}
			
			// The status 3 notification is shown before this check, so it appears even when no
			// layout is attached.
			if (PluginInfo.sharedLayout == null)
			{
				return false;
			}
			
			dataInTag = (PluginInfoData)PluginInfo.sharedLayout.getTag();
			dataInTag.progress = String.valueOf(data.progress);
			dataInTag.totalSize = data.totalSize;
			dataInTag.downloadedSize = String.valueOf(data.downloadedSize);
			dataInTag.filePath = data.filePath;
			
			switch (data.status)
			{
				case 1:
					if (dataInTag.state != PluginState.CAN_DOWNLOAD) 
					{
						PluginInfo.updateStatusView(PluginState.PAUSE);
					}
					break;
				case 4:
					PluginInfo.updateStatusView(PluginState.PAUSE);
					break;
				case 0:
					PluginInfo.updateStatusView(PluginState.DOWNLOADING);
					break;
				case 3:
					// data.pluginType is compared with the ZIP_PLUG_IN ordinal: a match shows
					// USING, and any other type shows CAN_INSTALL.
					if (data.pluginType == PluginType.ZIP_PLUG_IN.ordinal())
					{
						PluginInfo.updateStatusView( PluginState.USING);
					}
					else
					{
						PluginInfo.updateStatusView(PluginState.CAN_INSTALL);
					}
					break;
			}
			
			return false;
		}
		
		return bool;
	}
}
