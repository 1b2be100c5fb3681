/*
 * Countdown for the token request: each message lowers LoginModel.pendingStep by one and either
 * schedules the next tick or, on reaching zero, sends the token request.
 */
package com.obletec.bplusc.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.presenter.GetTokenPresenter;

class TokenTimerHandler extends Handler {
	final LoginModel loginModel;

	TokenTimerHandler(LoginModel loginModelIn, Looper looper) {
		super(looper);
		loginModel = loginModelIn;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		AppLogger.error("LoginModel", "getTokenTimer = " + loginModel.pendingStep);
		loginModel.pendingStep--;
		// Example: with pendingStep at 3, the steps 3→2 and 2→1 each post message 0 to
		// delayHandler after 1000 ms; the step 1→0 sets loginType to 2, sends GetTokenPresenter
		// with the stored random and simsi, and clears queued what-0 messages from delayHandler.
		if (loginModel.pendingStep == 0) {
			loginModel.loginType = 2;
			Bundle params = new Bundle();
			params.putString("random", loginModel.tokenStore.getRandom());
			params.putString("simsi", loginModel.tokenStore.getSimsi());
			GetTokenPresenter presenter = new GetTokenPresenter(
					LoginModel.appContext, loginModel.loginCallback);
			presenter.sendRequest(params);
			loginModel.delayHandler.removeMessages(0);
		} else {
			loginModel.delayHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}
}
