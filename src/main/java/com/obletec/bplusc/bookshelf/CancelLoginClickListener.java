/*
 * Cancel button of the login-failure dialog. It reports the failure to LocalLoginUtil, which drops
 * the pending intent and tells any waiting listener, and then dismisses the dialog.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class CancelLoginClickListener implements View.OnClickListener {

    final LocalLoginUtil owner;

	final ReaderDialog dialog;

	CancelLoginClickListener(LocalLoginUtil owner ,ReaderDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		owner.onLoginFailed();
		dialog.dismiss();
	}

}
