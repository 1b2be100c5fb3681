// Stand-in for the iFlytek speech SDK's com.iflytek.speech.SpeechListener: events, data and the
// end of a request to the speech service (login, download).
package com.iflytek.speech;

import android.os.Bundle;

public interface SpeechListener {
	void onEvent(int eventType, Bundle params);

	void onData(byte[] data);

	void onEnd(SpeechError error);
}
