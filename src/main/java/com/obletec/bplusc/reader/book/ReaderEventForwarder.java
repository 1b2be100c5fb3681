package com.obletec.bplusc.reader.book;

import android.content.Intent;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.PageChangeListener;
import com.obletec.bplusc.reader.ReaderButton;

/**
 * Forwards each page-change event to the matching static handler on BookReader.
 */
class ReaderEventForwarder implements PageChangeListener {
	final BookReader reader;

	ReaderEventForwarder(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public void onEventStart(ReaderButton forwardType) {
		BookReader.handleEventStart(reader, forwardType);
	}

	@Override
	public void onEventPause(ReaderButton forwardType) {
		BookReader.handleEventPause(reader, forwardType);
	}

	@Override
	public void onEventResume(ReaderButton forwardType) {
		BookReader.handleEventResume(reader, forwardType);
	}

	@Override
	public void onEventStop(ReaderButton forwardType) {
		BookReader.handleEventStop(reader, forwardType);
	}

	@Override
	public void onEventSwitchSkin(ReaderButton forwardType) {
		BookReader.handleEventSwitchSkin(reader, forwardType);
		// After the skin-switch handler runs, a night theme that is still on gets false passed to
		// toggleNightMode. The broadcast is sent only when that call returns true.
		if (ReaderPreferences.isNightTheme()) {
			if (reader.setNightMode(false)) {
				final Intent intent = new Intent(
						"SKIN_SWITCH_BROADCASTcom.beldetix.client");
				reader.context.sendBroadcast(intent);
			}
		}
	}

	@Override
	public void onEventFinish(ReaderButton forwardType) {
		BookReader.handleEventFinish(reader, forwardType);
	}

}
