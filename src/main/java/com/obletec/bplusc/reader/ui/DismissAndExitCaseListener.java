/*
 * Cancel button of the bind prompt for share code 9006: it dismisses the dialog and finishes the
 * comment activity.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

class DismissAndExitCaseListener implements View.OnClickListener {
	final CommentHandler handler;
	final ReaderDialog dialog;

	DismissAndExitCaseListener(CommentHandler handler, ReaderDialog dialog) {
		super();
		this.handler = handler;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		dialog.dismiss();
		handler.issue.finish();
	}
}
