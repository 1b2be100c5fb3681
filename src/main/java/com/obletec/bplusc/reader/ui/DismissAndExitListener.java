/*
 * Cancel button of the share prompt for a kind 72 comment result: it dismisses the dialog, then
 * finishes the activity.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

class DismissAndExitListener implements View.OnClickListener {
	final CommentHandler handler;
	final ReaderDialog dialog;

	DismissAndExitListener(CommentHandler handler, ReaderDialog dialog) {
		super();
		this.handler = handler;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		dialog.dismiss();
		handler.issue.finish();
	}
}
