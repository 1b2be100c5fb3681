/*
 * Handles the cancel button of the lost-file dialog by dismissing the dialog it was built with;
 * the lists and downloads stay unchanged.
 */
package com.obletec.bplusc.downloadmanager;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * "Cancel" in the lost-file dialog: only closes it.
 */
class DownloadFileLostListener implements View.OnClickListener {

	final DMView owner;
	final ReaderDialog dialog;

	DownloadFileLostListener(DMView owner, ReaderDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
