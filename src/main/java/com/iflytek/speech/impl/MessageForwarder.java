/*
 * Relays recognizer callbacks from the calling thread to a main-looper handler. Each callback
 * becomes a Message with its own code from 0 to 6, and ListenerHandler dispatches it to the stored
 * listener. onEnd and onCancel release the recognizer's session before posting, so the session is
 * freed before the listener sees the end or cancel.
 */
package com.iflytek.speech.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.msc.util.FileUtil;
import com.iflytek.msc.util.MscLog;
import com.iflytek.msc.util.SessionUtil;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

/**
 * 识别消息转发。
 */
final class MessageForwarder implements RecognizerListener {
	final RecognizerImpl recognizer;
	private Handler handler;
	RecognizerListener listener = null;

	public MessageForwarder(RecognizerImpl recognizer,
			RecognizerListener listener) {
		this.recognizer = recognizer;
		// Because the handler uses the main looper, listener methods run on the UI thread whatever
		// thread raised the event.
		this.handler = new ListenerHandler(this, Looper.getMainLooper());
		this.listener = listener;
	}

	@Override
	public void onBeginOfSpeech() {
		MscLog.logThread("onBeginOfSpeech");
		Message msg = handler.obtainMessage(2, 0, 0,
				null);
		handler.sendMessage(msg);
	}

	@Override
	public void onCancel() {
		SessionUtil.release(recognizer.context,
				recognizer.session);
		Message msg = handler.obtainMessage(5);
		handler.sendMessage(msg);
	}

	@Override
	public void onEnd(SpeechError error) {
		// 删除音频文件
		String play = this.recognizer.mscer.getConfig().getString("aap");
		// If the "aap" config names an audio file, that file is deleted from the library directory
		// before the session is released.
		if (!TextUtils.isEmpty(play)) {
			FileUtil.deleteFileIn(this.recognizer.mscer.getLibDirPath(), play);
		}
		SessionUtil.release(recognizer.context,
				recognizer.session);
		Message msg = handler.obtainMessage(0, error);
		handler.sendMessage(msg);
	}

	@Override
	public void onEndOfSpeech() {
		Message msg = handler.obtainMessage(3,
				0, 0, null);
		handler.sendMessage(msg);
	}

	@Override
	public void onEvent(int eventType, final int arg1, final int arg2,
			String obj) {
		// The original event fields are wrapped in a separate Message and carried as obj of code
		// 6, because the outer Message's own what/arg fields hold the dispatch code.
		Message event = new Message();
		event.what = eventType;
		event.arg1 = arg1;
		event.arg2 = arg2;
		event.obj = obj;
		Message msg = handler
				.obtainMessage(6, 0, 0, event);
		handler.sendMessage(msg);
	}

	@Override
	public void onResults(ArrayList result, boolean isLast) {
		// isLast is encoded in arg1 as 1 or 0, and the result list travels as obj.
		Message msg = handler.obtainMessage(4,
				isLast ? 1 : 0, 0, result);
		handler.sendMessage(msg);
	}

	@Override
	public void onVolumeChanged(final int volume) {
		Message msg = handler.obtainMessage(1, volume,
				0, null);
		handler.sendMessage(msg);
	}
}
