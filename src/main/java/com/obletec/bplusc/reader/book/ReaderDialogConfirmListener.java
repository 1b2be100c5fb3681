/*
 * Handles the confirm button of the TTS first-read dialog: it opens TTS management, clears the
 * bottom bar mode by passing null, then dismisses the dialog.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class ReaderDialogConfirmListener implements View.OnClickListener {
	final BookToolbarListener owner;
	final ReaderDialog dialog;

	ReaderDialogConfirmListener(BookToolbarListener owner, ReaderDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		owner.reader.showTtsManagement(false);
		owner.reader.toolsBar.setBottomBarMode(null);
		dialog.dismiss();
	}
}
