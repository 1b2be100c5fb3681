package com.obletec.bplusc.reader.ui;

import android.view.View;

class DismissAndCloseListener implements View.OnClickListener {
	final CommentIssue commentIssue;
	final ReaderDialog readerdialog;

	DismissAndCloseListener(CommentIssue commentissue, ReaderDialog readerdialog) {
		super();
		this.commentIssue = commentissue;
		this.readerdialog = readerdialog;
	}

	/**
	 * Closes the dialog and the comment screen.
	 */
	public void onClick(View view) {
		readerdialog.dismiss();
		commentIssue.finish();
	}
}
