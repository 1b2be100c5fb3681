/*
 * Confirms a re-download from the lost-file dialog: it closes the dialog, then hands the newspaper
 * row it captured to the owner's startDownload.
 */
package com.obletec.bplusc.downloadmanager;

import android.view.View;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * "Download" in the lost-file dialog: the newspaper is fetched again.
 */
class FileLostDialogBuilder implements View.OnClickListener {

	final DMView owner;
	final ReaderDialog dialog;
	final DownloadData data;

	FileLostDialogBuilder(DMView owner, ReaderDialog dialog, DownloadData data) {
		this.owner = owner;
		this.dialog = dialog;
		this.data = data;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// The row comes from the constructor, so it is the one the dialog was opened for; -1 is
		// passed in place of a list position.
		owner.startDownload(-1, data);
	}
}
