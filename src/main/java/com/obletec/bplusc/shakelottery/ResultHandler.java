package com.obletec.bplusc.shakelottery;

import android.os.Handler;
import android.os.Message;

/**
 * The result page did not load in time (message 0): loading stops and the page's error view
 * shows, as when the page reported an error.
 */
class ResultHandler extends Handler {
	final ResultDialog dialog;

	ResultHandler(ResultDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 0 || dialog.webView == null || dialog.pageFinished) {
			return;
		}
		dialog.webView.stopLoading();
		if (dialog.progressHelper != null) {
			dialog.progressHelper.hideProgress();
		}
		dialog.webViewClient.onReceivedError(dialog.webView, -8, "timeout", null);
	}
}
