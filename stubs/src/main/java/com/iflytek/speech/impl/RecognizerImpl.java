// Stand-in for the iFlytek speech SDK's com.iflytek.speech.impl.RecognizerImpl: one speech
// recognition session. The SDK's cloud recognition can't be had: once the network check passes,
// each session is handed on to the phone's own android.speech.SpeechRecognizer, and its stages
// reach the app's listener through MessageForwarder on the main thread in the SDK's form: begin
// and end of speech, the volume on the SDK's 0 to 30 scale, the best phrase as one last result,
// and the end, with no error or with a SpeechError.
package com.iflytek.speech.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.text.TextUtils;

import com.iflytek.msc.controller.BaseController;
import com.iflytek.msc.session.MscSession;
import com.iflytek.msc.util.NetUtil;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class RecognizerImpl extends MscSession {
	String session;

	private MessageForwarder forwarder;

	private int sessionCount;

	public RecognizerImpl(Context context, String initParams) {
		super(context, initParams);
	}

	public void startListening(RecognizerListener listener, String grammarType, String params,
			String grammar) {
		if (!isAvaible()) {
			new MessageForwarder(this, listener).onEnd(new SpeechError(
					SpeechError.ERROR_ENGINE_BUSY, 30000));
			return;
		}
		forwarder = new MessageForwarder(this, listener);
		PhoneSession phoneSession = new PhoneSession(forwarder);
		mscer = phoneSession;
		mscer.addParams(initParams);
		mscer.addParams("sub=" + grammarType);
		mscer.addParams(params);
		session = grammarType + "-" + (++sessionCount);
		try {
			NetUtil.checkNetwork(context);
		} catch (SpeechError e) {
			forwarder.onEnd(e);
			return;
		}
		phoneSession.start();
	}

	public void cancel() {
		if (forwarder != null) {
			((PhoneSession) mscer).stop();
			forwarder.onCancel();
			forwarder = null;
		}
	}

	@Override
	protected boolean destroy() {
		cancel();
		return true;
	}

	/** The running session's controller: the phone's recognizer listening for one phrase. */
	private final class PhoneSession extends BaseController implements RecognitionListener {
		private final MessageForwarder sessionForwarder;

		private android.speech.SpeechRecognizer phoneRecognizer;

		PhoneSession(MessageForwarder sessionForwarder) {
			super(RecognizerImpl.this.context);
			this.sessionForwarder = sessionForwarder;
		}

		void start() {
			running = true;
			phoneRecognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
			phoneRecognizer.setRecognitionListener(this);
			phoneRecognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
					.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
					.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
					.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName()));
		}

		void stop() {
			running = false;
			if (phoneRecognizer != null) {
				phoneRecognizer.destroy();
				phoneRecognizer = null;
			}
		}

		private void end(SpeechError error) {
			stop();
			sessionForwarder.onEnd(error);
		}

		public void onReadyForSpeech(Bundle params) {
			sessionForwarder.onBeginOfSpeech();
		}

		public void onBeginningOfSpeech() {
		}

		public void onRmsChanged(float rmsdB) {
			sessionForwarder.onVolumeChanged(Math.max(0, Math.min(30, Math.round(rmsdB * 3))));
		}

		public void onBufferReceived(byte[] buffer) {
		}

		public void onEndOfSpeech() {
			sessionForwarder.onEndOfSpeech();
		}

		public void onError(int error) {
			end(new SpeechError(errorType(error), error));
		}

		/** The phone's best phrase is the session's one result; none is no match. */
		public void onResults(Bundle results) {
			ArrayList<String> phrases = results.getStringArrayList(
					android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
			if (phrases == null || phrases.isEmpty() || TextUtils.isEmpty(phrases.get(0))) {
				onError(android.speech.SpeechRecognizer.ERROR_NO_MATCH);
				return;
			}
			float[] scores = results.getFloatArray(android.speech.SpeechRecognizer.CONFIDENCE_SCORES);
			ArrayList<RecognizerResult> result = new ArrayList<RecognizerResult>();
			result.add(new RecognizerResult(phrases.get(0),
					scores == null || scores.length == 0 ? 0 : Math.round(scores[0] * 100)));
			sessionForwarder.onResults(result, true);
			end(null);
		}

		public void onPartialResults(Bundle partialResults) {
		}

		public void onEvent(int eventType, Bundle params) {
		}
	}

	/** The SDK's error type for an error of the phone's recognizer. */
	static int errorType(int phoneError) {
		switch (phoneError) {
		case android.speech.SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
		case android.speech.SpeechRecognizer.ERROR_NETWORK:
		case android.speech.SpeechRecognizer.ERROR_SERVER:
		case android.speech.SpeechRecognizer.ERROR_SERVER_DISCONNECTED:
			return SpeechError.ERROR_NETWORK;
		case android.speech.SpeechRecognizer.ERROR_NO_MATCH:
		case android.speech.SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
			return SpeechError.ERROR_NO_MATCH;
		case android.speech.SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
			return SpeechError.ERROR_ENGINE_BUSY;
		default:
			return SpeechError.ERROR_SERVICE_UNAVAILABLE;
		}
	}
}
