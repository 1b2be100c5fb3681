/*
 * Dialog button handler that only dismisses the dialog; it stores the comment activity but never
 * uses it.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

class DismissOnlyListener implements View.OnClickListener {
	final CommentIssue commentIssue;
	final ReaderDialog dialog;

	DismissOnlyListener(CommentIssue commentIssue, ReaderDialog dialog) {
		super();
		this.commentIssue = commentIssue;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		dialog.dismiss();
	}
}
