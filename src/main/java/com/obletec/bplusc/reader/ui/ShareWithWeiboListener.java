/*
 * Confirm button of the bind prompt for share code 9006. It dismisses the dialog, keeps at most
 * 100 characters of the comment and opens BSView. The intent carries the platform list, the text,
 * the content id and tags that mark a continued share from a comment, and then the comment
 * activity is finished.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.web.BSView;

class ShareWithWeiboListener implements View.OnClickListener {
	final CommentHandler handler;
	final ReaderDialog dialog;

	ShareWithWeiboListener(CommentHandler handler, ReaderDialog dialog) {
		super();
		this.handler = handler;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		dialog.dismiss();

		if (handler.issue.content.length() >= 100) {
			handler.issue.content = handler.issue.content.substring(0, 100);
		}
		Intent intent = new Intent(handler.issue, BSView.class);
		intent.putExtra("CONTINUE_SHARE_TAG", "CONTINUE_SHARE_TAG");
		intent.putExtra("WEIBO_LIST_TAG", handler.issue.weiboList);
		intent.putExtra("CONTENT_TAG", handler.issue.content);
		intent.putExtra("CONTENT_ID_TAG", handler.issue.contentId);
		intent.putExtra("BIND_FROM_TAG", "FROM_COMMENT_TAG");
		handler.issue.startActivity(intent);
		// Finishing after startActivity leaves BSView in place of the comment screen.
		handler.issue.finish();
	}
}
