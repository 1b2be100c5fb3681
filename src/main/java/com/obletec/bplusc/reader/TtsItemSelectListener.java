/*
 * Forwards the clicked view's ReaderButton tag as an item selection without changing the view's
 * own selection.
 */
package com.obletec.bplusc.reader;

import android.view.View;

class TtsItemSelectListener implements View.OnClickListener {
	/**
	 * ttsview
	 */
	final TTSMoreView view;

	TtsItemSelectListener(TTSMoreView view) {
		this.view = view;
	}

	/**
	 * implements on voice item click click
	 */
	@Override
	public void onClick(View v) {
		View pendingSelect = v;
		// With no listener set, the click does nothing.
		if (view.moreListener != null) {
			view.moreListener
					.onItemSelect(((ReaderButton) pendingSelect.getTag()));
		}
	}
}
