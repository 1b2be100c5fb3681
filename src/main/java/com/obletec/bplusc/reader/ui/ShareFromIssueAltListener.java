/*
 * Confirm button of the share prompt for a kind 71 comment result. It dismisses the dialog, cuts
 * the comment to its first 100 characters and shows progress. It then sends the content id, text
 * and platform list to a share presenter, which is given the activity's handler for its reply.
 */
package com.obletec.bplusc.reader.ui;

import android.os.Bundle;
import android.view.View;

import com.obletec.bplusc.presenter.ShareContentWiboPresenter;

class ShareFromIssueAltListener implements View.OnClickListener {
	final ReaderDialog dialog;
	final CommentHandler handler;

	ShareFromIssueAltListener(CommentHandler handler, ReaderDialog dialog) {
		super();
		this.handler = handler;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		dialog.dismiss();
		// 分享到微博
		if (handler.issue.content.length() >= 100) {
			handler.issue.content = handler.issue.content.substring(0, 100);
		}
		handler.issue.showProgress();
		Bundle bundle = new Bundle();
		ShareContentWiboPresenter sharepresenter = new ShareContentWiboPresenter(
				CommentIssue.context, handler.issue.handler);
		bundle.putString("contentID", handler.issue.contentId);
		bundle.putString("content", handler.issue.content);
		bundle.putString("weiboList", handler.issue.weiboList);

		sharepresenter.sendWithArgs(bundle);
	}
}
