/*
 * Handles the cancel button of the TTS first-read dialog: it shows the TTS panel anyway, then
 * dismisses the dialog.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class ReaderDialogCancelListener implements View.OnClickListener {
	final BookToolbarListener owner;
	final ReaderDialog dialog;

	ReaderDialogCancelListener(BookToolbarListener owner, ReaderDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		owner.reader.showTtsPanel();
		dialog.dismiss();
	}
}
