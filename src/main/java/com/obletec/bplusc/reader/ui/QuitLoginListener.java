package com.obletec.bplusc.reader.ui;

import android.content.Intent;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * Once the user is logged in, opens the feedback screen from the quit alert.
 */
class QuitLoginListener extends LoginCallback2 {
	final ShowQuitAlert alert;

	QuitLoginListener(ShowQuitAlert alert) {
		this.alert = alert;
	}

	@Override
	public void execute() {
		alert.startActivity(new Intent(alert, CommentIssue.class));
	}
}
