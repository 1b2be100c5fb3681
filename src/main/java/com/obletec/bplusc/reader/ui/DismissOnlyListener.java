package com.obletec.bplusc.reader.ui;

import android.view.View;

class DismissOnlyListener implements View.OnClickListener {
	final CommentIssue commentIssue;
	final ReaderDialog readerdialog;

	DismissOnlyListener(CommentIssue commentissue, ReaderDialog readerdialog) {
		super();
		this.commentIssue = commentissue;
		this.readerdialog = readerdialog;
	}

	/**
	 * Only closes the dialog; the comment screen stays open.
	 */
	public void onClick(View view) {
		readerdialog.dismiss();
	}
}
