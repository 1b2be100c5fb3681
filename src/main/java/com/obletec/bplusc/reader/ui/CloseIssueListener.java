/*
 * Click handler that closes the comment activity it was built with by calling its finish method.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

class CloseIssueListener implements View.OnClickListener {
	final CommentIssue issue;

	CloseIssueListener(CommentIssue issue) {
		super();
		this.issue = issue;
	}

	public void onClick(View view) {
		this.issue.finish();
	}
}
