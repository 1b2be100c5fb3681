package com.obletec.bplusc.reader.ui;

import com.obletec.bplusc.login.LoginCallback;

class LoginRetryListener implements LoginCallback {
	final CommentHandler handler;

	LoginRetryListener(CommentHandler commenthandler) {
		super();
		this.handler = commenthandler;
	}

	/**
	 * After a login attempt, true shows progress and resends the request; false does nothing.
	 */
	public void resendRequest(boolean flag) {
		if (flag) {
			handler.issue.showProgress();
			handler.issue.sendRequest();
		}
	}
}
