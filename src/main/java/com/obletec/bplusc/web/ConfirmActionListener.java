/*
 * Confirm button handler for a dialog driven by a parameter map: it closes the dialog, then may
 * load a URL in the JSWebView.
 */
package com.obletec.bplusc.web;

import android.view.View;

import com.obletec.bplusc.reader.ui.CustomDialog;

import java.util.HashMap;

class ConfirmActionListener implements View.OnClickListener {
	ConfirmActionListener(JSWebView jswebview, CustomDialog dialog,
			HashMap<String, String> params) {
		this.jsWebView = jswebview;
		this.dialog = dialog;
		this.params = params;
	}

	final JSWebView jsWebView;
	final CustomDialog dialog;
	final HashMap<String, String> params;

	@Override
	public void onClick(View v) {
		dialog.dismiss();

		// Both a null and an empty confirmAction skip the load, so a confirm with no action only
		// closes the dialog.
		if (null != params.get("confirmAction")
				&& params.get("confirmAction").length() > 0) {
			String url = params.get("confirmAction");
			jsWebView.loadUrl(url);
		}
	}
}
