package com.obletec.bplusc.reader.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the share text within the screen's limit and shows how much room is left.
 */
class ShareTextWatcher implements TextWatcher {
	final ShareWeiboActivity activity;

	ShareTextWatcher(ShareWeiboActivity activity) {
		this.activity = activity;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		if (s.length() > activity.limit) {
			s.delete(activity.limit, s.length());
		}
		if (activity.wordShareView != null) {
			activity.wordShareView.setText(String.valueOf(activity.limit - s.length()));
		}
	}
}
