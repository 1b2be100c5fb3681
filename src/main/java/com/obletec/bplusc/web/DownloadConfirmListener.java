/*
 * Confirm handler for a download prompt: it starts the download described by the bundle, stores
 * the do-not-prompt choice when the box is ticked, then closes the dialog.
 */
package com.obletec.bplusc.web;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.reader.ui.CustomDialog;

class DownloadConfirmListener implements View.OnClickListener {
	DownloadConfirmListener(JSWebView jswebview, Bundle bundle, CheckBox box,
			CustomDialog dialog) {
		this.jsWebView = jswebview;
		this.bundle = bundle;
		this.box = box;
		this.dialog = dialog;
	}

	final JSWebView jsWebView;
	final Bundle bundle;
	final CheckBox box;
	final CustomDialog dialog;

	@Override
	public void onClick(View v) {
		// 다운로드서비스에서 다운로드를 실행한다.
		DownloadContentController.getInstance(jsWebView.mContext).startDownload(bundle);
		// Only a ticked box is saved; an unticked box leaves any earlier saved choice as it was.
		if (box.isChecked()) {
			jsWebView.saveNotPrompt(true);
		}
		dialog.dismiss();
	}
}
