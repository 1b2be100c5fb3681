package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.os.Message;

/**
 * activity handler
 * 
 * 
 */
class ActivityMessageHandler extends Handler {
	ActivityMessageHandler(ListeningBookActivity listeningbookactivity) {
		activity = listeningbookactivity;
	}

	public void handleMessage(Message message) {
		// Responses are dropped once the static instance is cleared.
		if(ListeningBookActivity.sInstance == null) {
			return;
		}
		activity.onResponseReceived();
		activity.recordResultCode(Integer.toString(message.arg1));
		// Codes 1 and 5 always reach handleResponse. Others go there only when interceptResult
		// does not claim them.
		if (message.what == 1 || message.what == 5 ||
				!activity.interceptResult(message.what, Integer.toString(message.arg1))) {
			activity.handleResponse(String.valueOf(message.arg1), message.what, message.obj);
		}
	}

	final ListeningBookActivity activity;
}
