/*
 * Takes the ReaderButton from the clicked view's tag, marks it selected in the TTS view, then
 * forwards it as an item change.
 */
package com.obletec.bplusc.reader;

import android.view.View;

class TtsItemClickListener implements View.OnClickListener {
	/**
	 * ttsview
	 */
	final TTSMoreView view;

	TtsItemClickListener(TTSMoreView view) {
		this.view = view;
	}

	/**
	 * implements on voice item click click
	 */
	@Override
	public void onClick(View v) {
		View pendingSelect = v;
		// The tag must be a ReaderButton, or the cast throws.
		view.selectVoice((ReaderButton) pendingSelect.getTag());

		if (view.moreListener != null) {
			view.moreListener
					.onItemChange(((ReaderButton) pendingSelect.getTag()));
		}
	}

}
