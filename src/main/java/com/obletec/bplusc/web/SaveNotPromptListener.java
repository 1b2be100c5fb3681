/*
 * Click listener that saves the do-not-prompt choice when the checkbox is ticked, then closes the
 * dialog in either case.
 */
package com.obletec.bplusc.web;

import android.view.View;
import android.widget.CheckBox;

import com.obletec.bplusc.reader.ui.CustomDialog;

class SaveNotPromptListener implements View.OnClickListener {
	SaveNotPromptListener(JSWebView jswebview, CheckBox box,
			CustomDialog dialog) {
		this.jsWebView = jswebview;
		this.box = box;
		this.dialog = dialog;
	}

	final JSWebView jsWebView;
	final CheckBox box;
	final CustomDialog dialog;

	@Override
	public void onClick(View v) {
		// An unticked box saves nothing, rather than saving false.
		if (box.isChecked()) {
			jsWebView.saveNotPrompt(true);
		}
		dialog.dismiss();
	}
}
