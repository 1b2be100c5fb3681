/*
 * Click listener that dismisses the CustomDialog passed in; the JSWebView is held alongside it,
 * but onClick touches only the dialog.
 */
package com.obletec.bplusc.web;

import android.view.View;

import com.obletec.bplusc.reader.ui.CustomDialog;

class DismissDialogListener implements View.OnClickListener {
	DismissDialogListener(JSWebView jswebview, CustomDialog dialog) {
		this.jsWebView = jswebview;
		this.dialog = dialog;
	}

	final JSWebView jsWebView;
	final CustomDialog dialog;

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
