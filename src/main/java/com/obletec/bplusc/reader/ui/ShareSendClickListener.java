package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * Sends what the user wrote; with nothing written, the hint (which names the book) is sent.
 */
class ShareSendClickListener implements View.OnClickListener {
	final ShareWeiboActivity activity;

	ShareSendClickListener(ShareWeiboActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		String text = activity.contentEdit.getText().toString().trim();
		if (text.length() == 0 && activity.contentEdit.getHint() != null) {
			text = activity.contentEdit.getHint().toString();
		}
		activity.content = text;
		activity.submitShare();
	}
}
