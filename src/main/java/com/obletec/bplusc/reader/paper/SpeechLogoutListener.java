/*
 * Logs the speech user out when a speech request ends, whether or not with an error, if that user
 * is logged in; data and event callbacks do nothing.
 */
package com.obletec.bplusc.reader.paper;

import android.os.Bundle;

import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;
import com.iflytek.speech.SpeechUser;
import com.iflytek.speech.SpeechUser.Login_State;

final class SpeechLogoutListener implements SpeechListener {
	@Override
	public void onData(byte[] data) {
		
	}

	@Override
	public void onEnd(SpeechError error) {
		if (SpeechUser.getUser().getLoginState() == Login_State.Logined) {
			SpeechUser.getUser().logout();
		}
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
		
	}

}
