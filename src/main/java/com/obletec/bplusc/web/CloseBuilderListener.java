/*
 * Click listener that dismisses the CustomDialog given at construction, not the bookshelf alert
 * dialog the JSWebView holds.
 */
package com.obletec.bplusc.web;

import android.view.View;

import com.obletec.bplusc.reader.ui.CustomDialog;

class CloseBuilderListener implements View.OnClickListener {
	CloseBuilderListener(JSWebView jswebview, CustomDialog dialog) {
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
