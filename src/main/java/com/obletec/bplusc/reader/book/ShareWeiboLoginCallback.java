/*
 * Runs after login for the sina, tencent, renren and shuoke options. It opens ShareWeiboActivity
 * with the dialog's content id, content and current weiboListType.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.ui.ShareWeiboActivity;

class ShareWeiboLoginCallback extends LoginCallback2 {
	final ShareDialog dialog;

	ShareWeiboLoginCallback(ShareDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void execute() {
		Intent intent = new Intent(this.dialog.context,
				ShareWeiboActivity.class);
		intent.putExtra("CONTENT_ID_TAG", this.dialog.contentId);
		intent.putExtra("CONTENT_TAG", this.dialog.content);
		intent.putExtra("WEIBO_LIST_TAG", this.dialog.weiboListType);
		// The book name is added only when recommendByMessage is false, so a message-style dialog
		// sends no BOOKNAME_TAG.
		if (!this.dialog.recommendByMessage)
			intent.putExtra("BOOKNAME_TAG", this.dialog.bookName);
		this.dialog.context.startActivity(intent);
	}
}
