/*
 * Cancel button of the TTS no-connection dialog: sets the reader's ttsPlaying flag to true without
 * resuming, then dismisses the dialog.
 */
package com.obletec.bplusc.reader.paper;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class TtsRetryCancelClick implements View.OnClickListener {
	final TtsPlaybackListener listener;
	final ReaderDialog dialog;

	TtsRetryCancelClick(TtsPlaybackListener listener, ReaderDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		listener.reader.ttsPlaying = true;
		dialog.dismiss();
	}
}
