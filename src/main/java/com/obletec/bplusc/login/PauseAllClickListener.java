/*
 * Builds a DownloadContentPresenter for the alert with DOWNLOAD_ALL_PAUSE, sends it with no
 * arguments and then finishes the alert; a new presenter is made on each click.
 */
package com.obletec.bplusc.login;

import android.os.Bundle;
import android.view.View;

import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.presenter.DownloadContentPresenter;

class PauseAllClickListener implements View.OnClickListener {
	final OfflineDownloadAlert alert;

	PauseAllClickListener(OfflineDownloadAlert alert) {
		this.alert = alert;
	}

	@Override
	public void onClick(View v) {
		DownloadContentPresenter presenter = new DownloadContentPresenter(
				alert, null, DownloadAction.DOWNLOAD_ALL_PAUSE);
		presenter.sendWithArgs((Bundle) null);

		alert.finish();
	}
}
