/*
 * Turns seek bar progress into a speed by adding 10 and reports it once per drag, when the finger
 * lifts.
 */
package com.obletec.bplusc.reader;

import android.widget.SeekBar;

class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {

	/**
	 * engine view
	 */
	final TTSMoreView view;

	/**
	 * speed
	 */
	int pendingSpeed;

	SpeedSeekListener(TTSMoreView view) {
		this.view = view;
		pendingSpeed = 0;
	}

	/**
	 * override, to implement change
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			// Only user moves count; progress 0 gives 10 and 50 gives 60.
			pendingSpeed = progress + 10;
		}
	}

	/**
	 * override, to implement change
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		view.reportEvent("book_readA_flipSpeed", "");
		// Seeded from the current position, so a touch without moving still reports a speed.
		this.pendingSpeed = seekBar.getProgress() + 10;
	}

	/**
	 * override, to implement change
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (view.controlListener != null) {
			// Engine type is always 0 here.
			view.controlListener.onSpeedChanged(0, pendingSpeed);
		}
	}

}
