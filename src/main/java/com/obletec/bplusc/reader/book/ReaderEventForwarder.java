/*
 * Passes each display-setting change straight to the matching method on the reader. A page-turn
 * change also switches night mode off. Font, brightness, theme, line spacing and mode changes do
 * nothing more.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.PageChangeListener;
import com.obletec.bplusc.reader.ReaderButton;

/**
 * Hears the display settings panel and forwards each change to the reader's handler for it.
 */
class ReaderEventForwarder implements PageChangeListener {
	final BookReader reader;

	ReaderEventForwarder(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public void onFontChange(ReaderButton forwardType) {
		reader.applyFontType(forwardType);
	}

	@Override
	public void onBrightnessChange(ReaderButton forwardType) {
		reader.adjustBrightness(forwardType);
	}

	@Override
	public void onThemeChange(ReaderButton forwardType) {
		reader.applyTheme(forwardType);
	}

	@Override
	public void onLineSpacingChange(ReaderButton forwardType) {
		reader.applyLineSpacing(forwardType);
	}

	@Override
	public void onPageTurnChange(ReaderButton forwardType) {
		reader.applyFlipMode(forwardType);
		// After the flip mode changes, an active night theme is turned off. The skin switch
		// broadcast is sent only if setNightMode reports a change.
		if (ReaderPreferences.isNightTheme()) {
			if (reader.setNightMode(false)) {
				final Intent intent = new Intent(
						"SKIN_SWITCH_BROADCASTcom.beldetix.client");
				reader.context.sendBroadcast(intent);
			}
		}
	}

	@Override
	public void onModeChange(ReaderButton forwardType) {
		// Mode changes use applyTheme, the same handler as theme changes.
		reader.applyTheme(forwardType);
	}

}
