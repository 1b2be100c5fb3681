// Stand-in for the iFlytek speech SDK's com.iflytek.speech.VerifierCallback: hands a
// verification's end to the app's listener on the main thread.
package com.iflytek.speech;

import android.os.Handler;
import android.os.Looper;

public class VerifierCallback implements VerifierListener {
	private final VerifierListener listener;

	public VerifierCallback(VerifierListener listener) {
		this.listener = listener;
	}

	public void onEnd(final String result, final SpeechError error) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onEnd(result, error);
			}
		});
	}
}
