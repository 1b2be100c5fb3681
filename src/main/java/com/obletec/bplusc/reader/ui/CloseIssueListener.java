package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * Click handler that closes the comment screen it was built for.
 */
class CloseIssueListener implements View.OnClickListener {
	final CommentIssue issue;

	CloseIssueListener(CommentIssue commentissue) {
		super();
		this.issue = commentissue;
	}

	public void onClick(View view) {
		this.issue.finish();
	}
}
