package com.obletec.bplusc.reader.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * The title's back button does what the back key does: asks first when text was written.
 */
class ShareBackClickListener implements View.OnClickListener {
	final ShareWeiboActivity activity;

	ShareBackClickListener(ShareWeiboActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
