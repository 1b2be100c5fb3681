/*
 * Cancel button of the share prompt for a kind 71 comment result: it dismisses the dialog and
 * finishes the comment activity.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

class DismissAndExitAltListener implements View.OnClickListener {
	final CommentHandler handler;
	final ReaderDialog dialog;

	DismissAndExitAltListener(CommentHandler handler, ReaderDialog dialog) {
		super();
		this.handler = handler;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		dialog.dismiss();
		handler.issue.finish();
	}
}
