/*
 * OK button of the first-read TTS dialog: opens the reader's TTS management, clears the toolbar's
 * selected button, then dismisses the dialog.
 */
package com.obletec.bplusc.reader.paper;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class TtsFirstReadOkClick implements View.OnClickListener {
	final ReaderButtonListener listener;
	final ReaderDialog dialog;

	TtsFirstReadOkClick(ReaderButtonListener listener, ReaderDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		listener.reader.openTtsManagement(false);
		listener.reader.toolsBar.select(null);
		dialog.dismiss();
	}
}
