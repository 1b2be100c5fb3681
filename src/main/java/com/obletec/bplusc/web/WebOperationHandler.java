package com.obletec.bplusc.web;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the page operations the bridge asks for on the web view's thread: goBack steps back in
 * the page history (or closes the page), viewRefresh reloads the page.
 */
class WebOperationHandler extends Handler {

	final JSWebView jsWebView;

	WebOperationHandler(JSWebView jswebview) {
		this.jsWebView = jswebview;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == BPlusCWebView.Actions.goBack.ordinal()) {
			jsWebView.goBackHistory();
		} else if (msg.what == BPlusCWebView.Actions.viewRefresh.ordinal()) {
			jsWebView.reload();
		}
	}
}
