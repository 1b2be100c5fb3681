/*
 * Click listener that only dismisses the CustomDialog given at construction; its click does the
 * same as CloseBuilderListener and DismissDialogListener.
 */
package com.obletec.bplusc.web;

import android.view.View;

import com.obletec.bplusc.reader.ui.CustomDialog;

class DismissBuilderListener implements View.OnClickListener {
	DismissBuilderListener(JSWebView jswebview, CustomDialog dialog) {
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
