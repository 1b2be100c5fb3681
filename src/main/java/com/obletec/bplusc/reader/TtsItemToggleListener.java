package com.obletec.bplusc.reader;

import android.view.View;

class TtsItemToggleListener implements View.OnClickListener {
	/**
	 * tts view to ensure the tts model is logic
	 */
	final TTSMoreView view;

	TtsItemToggleListener(TTSMoreView view) {
		this.view = view;
	}

	/**
	 * implements click click
	 */
	@Override
	public void onClick(View v) {
		View pendingSelect = v;
		// Switches the engine in the view first, then reports through onItemSelect rather than
		// onItemChange.
		view.selectTtsEngine((ReaderButton) pendingSelect.getTag());
		if (view.moreListener != null) {
			view.moreListener
					.onItemSelect(((ReaderButton) pendingSelect.getTag()));
		}
	}

}
