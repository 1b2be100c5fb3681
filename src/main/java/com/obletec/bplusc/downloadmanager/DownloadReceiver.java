package com.obletec.bplusc.downloadmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;

/**
 * Follows the newspaper downloads for the download manager: a row shows the state and progress
 * the service reports, and a finished newspaper moves to the finished list.
 */
class DownloadReceiver extends BroadcastReceiver {

	final DMView owner;

	DownloadReceiver(DMView owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getExtras() == null || owner.startAdapter == null) {
			return;
		}
		Object extra = intent.getExtras().getSerializable("downloadData");
		if (!(extra instanceof DownloadData)) {
			return;
		}
		DownloadData update = (DownloadData) extra;
		int position = owner.startAdapter.getPosition(update);
		if (position < 0) {
			return;
		}
		DownloadData row = owner.startAdapter.getDownloadData(position);
		row.state = update.state;
		row.progress = update.progress;
		// the download queue names the file it wrote filePath
		if (update.filePath != null) {
			row.path = update.filePath;
		}
		if (update.state == DownloadState.DOWNLOAD_FINISH.ordinal()) {
			owner.startAdapter.removeItem(position);
			owner.completedAdapter.getItems().add(row);
			owner.completedAdapter.refreshData();
			if (owner.viewType == DownloadViewType.START_VIEW && owner.startAdapter.getCount() == 0) {
				owner.showEmptyView();
			}
		}
		owner.notifyCurrentAdapter();
	}
}
