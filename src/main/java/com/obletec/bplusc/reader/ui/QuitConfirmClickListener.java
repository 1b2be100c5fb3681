/*
 * Closes the given ReaderDialog and then finishes the ShareWeiboActivity; dismissing first keeps
 * the dialog from outliving its activity's window.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * Leaves the share screen without sharing.
 */
class QuitConfirmClickListener implements View.OnClickListener {
	final ShareWeiboActivity activity;
	final ReaderDialog dialog;

	QuitConfirmClickListener(ShareWeiboActivity activity, ReaderDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		dialog.dismiss();
		activity.finish();
	}
}
