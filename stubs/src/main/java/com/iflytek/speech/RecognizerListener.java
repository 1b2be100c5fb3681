// Stand-in for the iFlytek speech SDK's com.iflytek.speech.RecognizerListener: the stages of a
// recognition session.
package com.iflytek.speech;

import java.util.ArrayList;

public interface RecognizerListener {
	void onBeginOfSpeech();

	void onVolumeChanged(int volume);

	void onEndOfSpeech();

	void onResults(ArrayList<RecognizerResult> result, boolean isLast);

	/** error is null when recognition succeeded. */
	void onEnd(SpeechError error);

	void onCancel();

	void onEvent(int eventType, int arg1, int arg2, String msg);
}
