/*
 * Cancel button of the first-read TTS dialog: it still opens the reader's TTS panel, then
 * dismisses the dialog.
 */
package com.obletec.bplusc.reader.paper;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class TtsFirstReadCancelClick implements View.OnClickListener {
	final ReaderButtonListener listener;
	final ReaderDialog dialog;

	TtsFirstReadCancelClick(ReaderButtonListener listener, ReaderDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		listener.reader.showTtsMorePanel();
		dialog.dismiss();
	}
}
