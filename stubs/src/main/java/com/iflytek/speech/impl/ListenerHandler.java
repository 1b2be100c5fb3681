// Stand-in for the iFlytek speech SDK's com.iflytek.speech.impl.ListenerHandler: delivers the
// messages MessageForwarder posts to the app's RecognizerListener on the handler's thread.
package com.iflytek.speech.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

final class ListenerHandler extends Handler {
	private final MessageForwarder forwarder;

	ListenerHandler(MessageForwarder forwarder, Looper looper) {
		super(looper);
		this.forwarder = forwarder;
	}

	@Override
	public void handleMessage(Message msg) {
		if (forwarder.listener == null) {
			return;
		}
		switch (msg.what) {
		case 0:
			forwarder.listener.onEnd((SpeechError) msg.obj);
			break;
		case 1:
			forwarder.listener.onVolumeChanged(msg.arg1);
			break;
		case 2:
			forwarder.listener.onBeginOfSpeech();
			break;
		case 3:
			forwarder.listener.onEndOfSpeech();
			break;
		case 4:
			forwarder.listener.onResults((ArrayList) msg.obj, msg.arg1 == 1);
			break;
		case 5:
			forwarder.listener.onCancel();
			break;
		case 6:
			Message event = (Message) msg.obj;
			forwarder.listener.onEvent(event.what, event.arg1, event.arg2, (String) event.obj);
			break;
		default:
			break;
		}
	}
}
