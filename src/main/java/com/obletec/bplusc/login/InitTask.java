/*
 * Runs LoginModel.renameLoginImage() off the UI thread; the result is always null and no
 * completion step runs afterwards.
 */
package com.obletec.bplusc.login;

import android.os.AsyncTask;

class InitTask extends AsyncTask<Integer, Integer, Integer> {
	final LoginModel loginModel;

	InitTask(LoginModel loginModelIn) {
		loginModel = loginModelIn;
	}

	@Override
	protected Integer doInBackground(Integer... args) {
		loginModel.renameLoginImage();
		return null;
	}
}
