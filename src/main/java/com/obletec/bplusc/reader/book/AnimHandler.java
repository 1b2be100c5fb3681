/*
 * Logs each message posted to this handler and then runs the reader's animation step, whatever the
 * message holds.
 */
package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.logging.AppLogger;

class AnimHandler extends Handler {
	final BookReader reader;

	AnimHandler(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public void handleMessage(Message msg) {
		AppLogger.info("BookReader",
				"mAnimHandler.handleMessage() entered");

		reader.handleAnimation();
	}
}
