/*
 * Applies download progress messages to font list items. Each message bundle carries a
 * DownloadData under "plugin_down_data" and a downloadContent under "download". A delete request
 * only removes the stored download config. Any other request copies progress, sizes and file path
 * into the tag of the item that FontManagement.itemLayoutMap holds for that downloadId, then maps
 * the status code to a PluginState through TTSManagement.updateItemStatus. The callback returns
 * true only for the delete case.
 */
package com.obletec.bplusc.plugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;

final class FontDownloadCallback implements Handler.Callback 
{
	FontDownloadCallback() 
	{
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		boolean handled = false;
		Bundle bundle = msg.getData();
		DownloadData data = (DownloadData) bundle.getSerializable("plugin_down_data");
		downloadContent content = (downloadContent) bundle.getSerializable("download");

		if (content.getRequestMsgType() == DownloadAction.DOWNLOAD_PLUGIN_DELETE) 
		{
			HttpStorageUtils.deleteConfig(data.downloadId);
			handled = true;
		} 
		else if (FontManagement.itemLayoutMap != null) 
		{
			final RelativeLayout item = FontManagement.itemLayoutMap.get(data.downloadId);
			
			// Downloads with no item in the map are skipped.
			if (item != null)
			{
				PluginInfoData dataTag = (PluginInfoData) item.getTag();
				dataTag.progress = String.valueOf(data.progress);
				dataTag.totalSize = data.totalSize;
				dataTag.downloadedSize = String.valueOf(data.downloadedSize);
				dataTag.filePath = data.filePath;
				
				// Status 1 shows PAUSE unless the item is still CAN_DOWNLOAD; 4 shows PAUSE, 0
				// shows DOWNLOADING and 3 shows CAN_USE. Any other code keeps the current state,
				// but the copied progress values stay.
				switch (data.status)
				{
					case 1:
						if (dataTag.state != PluginState.CAN_DOWNLOAD) 
						{
							TTSManagement.updateItemStatus(item, PluginState.PAUSE);
						}
						break;
					case 4:
						TTSManagement.updateItemStatus(item, PluginState.PAUSE);
						break;
					case 0:
						TTSManagement.updateItemStatus(item, PluginState.DOWNLOADING);
						break;
					case 3:
						TTSManagement.updateItemStatus(item, PluginState.CAN_USE);
						break;
				}
			}
		}
		
		return handled;
	}
}
