/*
 * Handles download messages for TTS plugins. It follows DownloadMessageCallback but uses
 * TTSManagement.pluginViews and raises no finish notification. A delete request only removes the
 * stored config. Other messages copy progress, sizes and file path into the item's PluginInfoData
 * and map the state code onto the item.
 */
package com.obletec.bplusc.plugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;

final class TTSDownloadCallback implements Handler.Callback
{
    @Override
    public boolean handleMessage(Message msg)
    {
        Bundle bundle = msg.getData();
        DownloadData data = (DownloadData) bundle.getSerializable("plugin_down_data");
        downloadContent content = (downloadContent) bundle.getSerializable("download");
        // Returning true marks a delete message as handled, so the Handler's own handleMessage is
        // not called for it.
        if (content.getRequestMsgType() == DownloadAction.DOWNLOAD_PLUGIN_DELETE)
        {
            HttpStorageUtils.deleteConfig(data.contentId);
            return true;
        }
        // With no view map, or no view keyed by this contentId, the message is left unhandled.
        if (TTSManagement.pluginViews == null)
        {
            return false;
        }
        RelativeLayout layout = (RelativeLayout) TTSManagement.pluginViews.get(data.contentId);
        if (layout == null)
        {
            return false;
        }
        PluginInfoData info = (PluginInfoData) layout.getTag();
        // Numbers are stored as strings through String.valueOf; for example, a downloadedSize of
        // 1024 becomes "1024".
        info.progress = String.valueOf(data.progress);
        info.totalSize = data.totalSize;
        info.downloadedSize = String.valueOf(data.downloadedSize);
        info.filePath = data.filePath;
        // Code 3 maps straight to USING here, where the skin callback uses CAN_INSTALL. Code 0
        // maps to DOWNLOADING, 4 to PAUSE, and 1 to PAUSE unless the item is at CAN_DOWNLOAD.
        switch (data.state)
        {
            case 0:
                TTSManagement.updateItemStatus(layout, PluginState.DOWNLOADING);
                break;
            case 1:
                if (info.state != PluginState.CAN_DOWNLOAD)
                {
                    TTSManagement.updateItemStatus(layout, PluginState.PAUSE);
                }
                break;
            case 3:
                TTSManagement.updateItemStatus(layout, PluginState.USING);
                break;
            case 4:
                TTSManagement.updateItemStatus(layout, PluginState.PAUSE);
                break;
            default:
                break;
        }
        return false;
    }
}
