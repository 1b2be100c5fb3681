/*
 * Retry button of the login-failure dialog. It shows a new loading fragment, logs in again with
 * results routed to resultHandler, and dismisses the dialog.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class RetryClickListener implements View.OnClickListener {
    final LocalLoginUtil owner;
	final ReaderDialog dialog;

	RetryClickListener(LocalLoginUtil owner, ReaderDialog dialog) {
		this.owner =owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
        owner.showLoadingDialog();
        owner.loginHelper.loginAgain(owner.activity,true,owner.resultHandler);
		dialog.dismiss();
	}

}
