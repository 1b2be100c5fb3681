/*
 * Closes the given ReaderDialog and does nothing more, so the ShareWeiboActivity beneath stays
 * open as it was.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * Stays on the share screen.
 */
class QuitCancelClickListener implements View.OnClickListener {
	final ShareWeiboActivity activity;
	final ReaderDialog dialog;

	QuitCancelClickListener(ShareWeiboActivity activity, ReaderDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		dialog.dismiss();
	}
}
