/*
 * Applies download broadcasts to the shelf. The extras carry a serialized DownloadData and a
 * pauseAll int: 999999 only dismisses the progress display, and otherwise a non-null record
 * updates the shelf. A broadcast with neither is ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;

final class DownloadReceiver extends BroadcastReceiver {
	private final LocalBookShelf2 owner;

	DownloadReceiver(LocalBookShelf2 owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		DownloadData downloadData = (DownloadData) bundle.getSerializable("downloadData");
		int pauseAll = bundle.getInt("pauseAll");
		if (pauseAll == 999999) {
			owner.dismissProgress();
		} else if (downloadData != null) {			
			// 文件类型为2、5、6时，只在下载完成或带有db_type时刷新
			if ("2".equals(downloadData.fileType)
					|| "5".equals(downloadData.fileType)
					|| "6".equals(downloadData.fileType)) {
				if (downloadData.downloadState == DownloadState.DOWNLOAD_FINISH.ordinal()
						|| bundle.getInt("db_type", 0) != 0) {
					
				} else {
					return;
				}
			}
			
			// db_type 1 reloads all shelf data before redrawing; any other value, including the
			// default 0, updates only this record in the pending queue and then in the grid.
			int dbType = bundle.getInt("db_type", 0);
			if (dbType == 1) {
				owner.refreshData();
				owner.notifyAdapter();
			} else {
				owner.updatePendingEntry(downloadData);
				owner.updateDownloadItem(downloadData);
			}
		}
	}
}
