/*
 * Receives the PluginInfoData found by PluginDownloadPresenter and, if enough storage is free,
 * starts the plugin download and posts a download-starting notification. It relies on the confirm
 * listener having set the dialog's pluginInfo, fileSuffix and pluginHandler before the list
 * request was sent.
 */
package com.obletec.bplusc.reader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.recentlyread.NotificationHelper;
import com.obletec.bplusc.reader.recentlyread.NotificationType;

class PluginDownloadHandler extends Handler {

	final PluginDownloadDialog owner;
	
	PluginDownloadHandler(PluginDownloadDialog owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// When space is short, checkStorageSpace has already shown a toast and the message is
		// dropped.
		if (owner.checkStorageSpace()) {
			PluginInfoData pluginInfoData = (PluginInfoData) msg.obj;
			DownloadData downloadData = new DownloadData();
			// The book id is the negated hash of the plugin id, so a hash of 1234 gives -1234.
			downloadData.bookInfoId = -1 * owner.pluginInfo.pluginId.hashCode();
			downloadData.url = pluginInfoData.downloadUrl;
			downloadData.contentId = owner.downloadId;
			downloadData.version = owner.pluginInfo.versionCode;
			downloadData.contentType = String.valueOf(owner.pluginInfo.type.ordinal());
			// Download progress goes to pluginHandler, which the confirm listener chose by plugin
			// type.
			DownloadContentPresenter downloadContentPresenter = new DownloadContentPresenter(
					owner.activity, owner.pluginHandler, DownloadAction.DOWNLOAD_PLUGIN);
			Bundle bundle = new Bundle();
			bundle.putString("url", pluginInfoData.downloadUrl);
			bundle.putString("download_id", owner.downloadId);
			bundle.putString("file_suffix", owner.fileSuffix);
			bundle.putSerializable("downloadData", downloadData);
            bundle.putString("UNZIP_PATH",
                    "/data/data/com.beldetix.client/Plugins/");
			downloadContentPresenter.sendWithArgs(bundle);
			
			NotificationHelper.showDownloadNotification(owner.activity, downloadData,
					DownloadState.DOWNLOAD_STARTING.ordinal(),
					NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
		}
	}

}
