/*
 * Passes handler messages on to the listening-book activity as results: arg1 as a string, what as
 * the code and obj as the payload.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.os.Message;

/**
 * activity handler
 * 
 * 
 */
class ActivityMessageHandler extends Handler {
	ActivityMessageHandler(ListeningBookActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message message) {
		// Once the activity's static instance is null, messages are dropped instead of being
		// delivered.
		if(ListeningBookActivity.sInstance == null) {
			return;
		}
		activity.handleResult(String.valueOf(message.arg1), message.what, message.obj);
	}

	final ListeningBookActivity activity;
}
