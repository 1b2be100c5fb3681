/*
 * Handler bound to the looper of the thread that constructs it; every message it receives runs
 * DatabaseManager.cleanup(), whatever its what value.
 */
package com.obletec.bplusc.login;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.database.DatabaseManager;

class CleanupHandler extends Handler {
	final LoginModel loginModel;

	CleanupHandler(LoginModel loginModelIn) {
		loginModel = loginModelIn;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		DatabaseManager.cleanup();
	}
}
