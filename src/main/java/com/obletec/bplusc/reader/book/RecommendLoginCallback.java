/*
 * Runs after login for the recommend option and branches on the dialog's recommendByMessage flag.
 * False opens RecommendBook with the book name, content id and chapter id; true starts an
 * ACTION_VIEW intent typed for SMS, carrying the share text as sms_body.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.net.Uri;

import com.obletec.bplusc.reader.RecommendBook;
import com.obletec.bplusc.login.LoginCallback2;
import com.beldetix.client.R;

class RecommendLoginCallback extends LoginCallback2 {
	final ShareDialog dialog;

	RecommendLoginCallback(ShareDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void execute() {
		if (!this.dialog.recommendByMessage) {
			Intent intent = new Intent(this.dialog.context,
					RecommendBook.class);
			intent.putExtra("BOOKNAME_TAG", this.dialog.bookName);
			intent.putExtra("CONTENT_ID_TAG", this.dialog.contentId);
			intent.putExtra("CHAPTER_ID_TAG", this.dialog.chapterId);
			this.dialog.context.startActivity(intent);
		} else {
			// The message body is share_prefix, then the dialog's content, then share_suffix,
			// joined with no separator; a null content becomes the text "null".
			String prefix = this.dialog.context.getString(R.string.share_prefix);
			String content = this.dialog.content;
			String subfix = this.dialog.context.getString(R.string.share_suffix);
			Uri sendTo = Uri.parse("tel:");
			Intent smsintent = new Intent(Intent.ACTION_VIEW,
					sendTo);
			smsintent.putExtra("sms_body", prefix + content + subfix);
			smsintent.setType("vnd.android-dir/mms-sms");
			this.dialog.context.startActivity(smsintent);
		}
	}
}
