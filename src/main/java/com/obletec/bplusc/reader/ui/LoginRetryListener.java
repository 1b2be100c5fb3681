/*
 * Login callback for the session-error dialog: after a successful login it shows progress and
 * resends the activity's request.
 */
package com.obletec.bplusc.reader.ui;

import com.obletec.bplusc.login.LoginCallback;

class LoginRetryListener implements LoginCallback {
	final CommentHandler handler;

	LoginRetryListener(CommentHandler handler) {
		super();
		this.handler = handler;
	}

	public void resendRequest(boolean login) {
		if (login) {
			handler.issue.showProgress();
			handler.issue.sendRequest();
		}
	}
}
