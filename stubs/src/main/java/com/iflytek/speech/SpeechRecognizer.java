// Stand-in for the iFlytek speech SDK's com.iflytek.speech.SpeechRecognizer: the app's entry to
// speech recognition, one recognizer per process. Each session is handed on to the phone's own
// recognizer (see RecognizerImpl).
package com.iflytek.speech;

import android.content.Context;

import com.iflytek.speech.impl.RecognizerImpl;

public class SpeechRecognizer {
	private static SpeechRecognizer recognizer;

	private final RecognizerImpl impl;

	private SpeechRecognizer(Context context, String params) {
		impl = new RecognizerImpl(context, params);
	}

	public static synchronized SpeechRecognizer createRecognizer(Context context, String params) {
		if (recognizer == null) {
			recognizer = new SpeechRecognizer(context, params);
		}
		return recognizer;
	}

	public static synchronized SpeechRecognizer getRecognizer() {
		return recognizer;
	}

	public void startListening(RecognizerListener listener, String grammarType, String params,
			String grammar) {
		impl.startListening(listener, grammarType, params, grammar);
	}

	public void cancel() {
		impl.cancel();
	}
}
