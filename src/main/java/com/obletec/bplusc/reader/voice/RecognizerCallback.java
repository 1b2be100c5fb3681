/*
 * Relays recognizer events to a ReaderNavigator. Speech begin, speech end and the final outcome
 * become messages on the controller's handler with codes 1, 2, 0 and -1, with the error carried in
 * obj. Result text is appended to resultText, and volume drives progressView.
 */
package com.obletec.bplusc.reader.voice;

import android.os.Message;

import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

/**
 * 语音识别回调类
 */
class RecognizerCallback implements RecognizerListener{
	final ReaderNavigator controller;

	RecognizerCallback(ReaderNavigator controller) {
		this.controller = controller;
	}

	public void onBeginOfSpeech() {
		Message msg = Message.obtain();
		msg.what = 1;
		controller.handler.sendMessage(msg);
	}

	public void onEndOfSpeech() {
		Message msg = Message.obtain();
		msg.what = 2;
		controller.handler.sendMessage(msg);
	}

	public void onVolumeChanged(int volume) {
		controller.volume = volume;

		// Example: volume 15 gives 100 - 1500 / 30 = 50, so 0.5. Integer division makes volume 7
		// give 100 - 23 = 77, so 0.77.
		if (controller.progressView != null) {
			// 进度条是倒序的
			controller.progressView
					.setProgress((100 - controller.volume * 100 / 30) * 0.01f,
							"", "");
		}
	}

	public void onResults(ArrayList<RecognizerResult> result,
			boolean isLast) {
		String ret = "";
		for (int i = 0; i < result.size(); i++) {
			ret += result.get(i).text;
		}

		controller.resultText += ret;
	}

	public void onEnd(SpeechError error) {
		Message msg = Message.obtain();
		if (null != error) {
			msg.what = -1;
			msg.obj = error;
			controller.handler.sendMessage(msg);
		} else {
			msg.what = 0;
			controller.handler.sendMessage(msg);
		}

	}

	public void onCancel() {
	}

	public void onEvent(int eventType, int arg1, int arg2, String msg) {
	}
}
