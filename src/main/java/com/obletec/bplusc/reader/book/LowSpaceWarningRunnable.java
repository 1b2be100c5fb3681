/*
 * Each time it runs, shows the not-enough-space download error through ErrorMessages, with the
 * reader as context.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.logging.ErrorMessages;
import com.beldetix.client.R;

class LowSpaceWarningRunnable implements Runnable {
	final BookReader reader;

	LowSpaceWarningRunnable(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		ErrorMessages.show(
				reader.getString(R.string.download_notenough_space),
				reader);
	}
}
