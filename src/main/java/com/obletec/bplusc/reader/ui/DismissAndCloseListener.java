/*
 * Dialog button handler that dismisses the dialog first and then finishes the comment activity.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

class DismissAndCloseListener implements View.OnClickListener {
	final CommentIssue commentIssue;
	final ReaderDialog dialog;

	DismissAndCloseListener(CommentIssue commentIssue, ReaderDialog dialog) {
		super();
		this.commentIssue = commentIssue;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		dialog.dismiss();
		commentIssue.finish();
	}
}
