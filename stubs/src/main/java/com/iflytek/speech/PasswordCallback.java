// Stand-in for the iFlytek speech SDK's com.iflytek.speech.PasswordCallback: turns a downloaded
// password list into PassWord entries, caches them by list type and hands them on.
package com.iflytek.speech;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

public class PasswordCallback implements SpeechListener {
	private final SpeechVerifier verifier;
	private final String pwdt;
	private final DownloadListener listener;

	public PasswordCallback(SpeechVerifier verifier, String pwdt, DownloadListener listener) {
		this.verifier = verifier;
		this.pwdt = pwdt;
		this.listener = listener;
	}

	public void onEvent(int eventType, Bundle params) {
	}

	public void onData(byte[] data) {
		ArrayList passwords = verifier.parsePasswords(data, pwdt);
		if (passwords != null) {
			if (verifier.passwordCache == null) {
				verifier.passwordCache = new HashMap();
			}
			verifier.passwordCache.put(pwdt, passwords);
		}
		if (listener != null) {
			listener.onData(passwords);
		}
	}

	public void onEnd(SpeechError error) {
		if (error != null && listener != null) {
			listener.onEnd(error);
		}
	}
}
