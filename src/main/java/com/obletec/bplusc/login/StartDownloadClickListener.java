/*
 * Restarts pending offline downloads from the alert's download table. Rows already starting or
 * finished are skipped. Non-content rows go straight to DownloadHelper with the OFFLINE_DOWNLOAD
 * behaviour, and content rows are wrapped in a Bundle and sent through one of two presenters. The
 * alert is finished once the loop is done.
 */
package com.obletec.bplusc.login;

import android.os.Bundle;
import android.view.View;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.downloadmanager.DownloadHelper;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.download.DownloadBehaviour;
import com.obletec.bplusc.presenter.DownloadContentPresenter;

import java.util.List;

class StartDownloadClickListener implements View.OnClickListener {
	final OfflineDownloadAlert alert;

	StartDownloadClickListener(OfflineDownloadAlert alert) {
		this.alert = alert;
	}

	@Override
	public void onClick(View v) {
		DownloadContentPresenter presenterContent = new DownloadContentPresenter(
				alert, null, DownloadAction.DOWNLOAD_START);
		DownloadContentPresenter presenterGroup = new DownloadContentPresenter(
				alert, null, DownloadAction.DOWNLOAD_START_FASCICLE);
		List<DownloadData> list = alert.database.query("type<> 3", null,
				null, true);
		for (DownloadData data : list) {
			if (data.downloadState == DownloadState.DOWNLOAD_STARTING
					.ordinal()
					|| data.downloadState == DownloadState.DOWNLOAD_FINISH
							.ordinal()) {
				continue;
			}
			if (!data.isContentDownload) {
				// dataType 0 or 1 passes 2 to startDownloadWithBehaviour, and any other dataType
				// passes 1; for example, dataType 5 passes 1.
				if (data.dataType == 1 || 
						data.dataType == 0) {
					DownloadHelper.getInstance().startDownloadWithBehaviour(alert, data, null, 2,
			        		DownloadBehaviour.OFFLINE_DOWNLOAD);
				} else {
					DownloadHelper.getInstance().startDownloadWithBehaviour(alert, data, null, 1,
			        		DownloadBehaviour.OFFLINE_DOWNLOAD);
				}
			} else {
				Bundle params = new Bundle();
				params.putSerializable("downloadData", data);
				// A row with any fascicle entries goes to the DOWNLOAD_START_FASCICLE presenter
				// and one with an empty list goes to DOWNLOAD_START; both presenters are created
				// once and reused for every row.
				if (data.fascicleList.size() > 0) {
					presenterGroup.sendWithArgs(params);
				} else {
					presenterContent.sendWithArgs(params);
				}
			}
		}
		alert.finish();
	}
}
