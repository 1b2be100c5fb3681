/*
 * Click handler for the Sina button that flips the Sina selection. Selecting sets the platform
 * list to "2" and shows the highlighted icon and a hint with the Sina suffix. Deselecting clears
 * the list to the empty string, which CommentHandler treats as no sharing, so the share prompt is
 * skipped. Every click also resets the Tencent, Renren and shuoke buttons to their unselected
 * icons and flags, so Sina is the only platform this click can leave selected.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

import com.beldetix.client.R;

class ShareTogglePlatformListener implements View.OnClickListener {
	final CommentIssue commentIssue;

	ShareTogglePlatformListener(CommentIssue commentIssue) {
		super();
		this.commentIssue = commentIssue;
	}

	public void onClick(View view) {
		commentIssue.sinaSelected = !commentIssue.sinaSelected;

		// 设置新浪
		if (commentIssue.sinaSelected) {
			commentIssue.weiboList = "2";
			commentIssue.sinaButton.setBackgroundDrawable(commentIssue
					.getResources().getDrawable(R.drawable.share_weibo_sina));
			commentIssue.commentInput.setHint(commentIssue.getString(R.string.comment_issue_hint)
					+ commentIssue.getString(R.string.comment_issue_sina_hint));
		} else {
			// The empty string, rather than null, is the value that CommentHandler's "".equals
			// check looks for.
			commentIssue.weiboList = "";
			commentIssue.sinaButton.setBackgroundDrawable(commentIssue
					.getResources().getDrawable(R.drawable.share_weibo_sina_unclick));
			commentIssue.commentInput.setHint(commentIssue.getString(R.string.comment_issue_hint));
		}
		// 设置腾讯
		commentIssue.tencentButton.setBackgroundDrawable(commentIssue.getResources()
				.getDrawable(R.drawable.share_weibo_tencent_unclick));
		commentIssue.tencentSelected = false;
		// 设置人人
		commentIssue.renrenButton.setBackgroundDrawable(commentIssue.getResources()
				.getDrawable(R.drawable.share_weibo_renren_unclick));
		commentIssue.renrenSelected = false;
		commentIssue.shuokeButton.setBackgroundDrawable(commentIssue.getResources()
				.getDrawable(R.drawable.share_shuoke_unclick));

		commentIssue.shuokeSelected = false;
	}
}
