/*
 * Handler that turns any message it receives into a goBack request on the JSWebView's web
 * operation handler and ignores the message contents.
 */
package com.obletec.bplusc.web;

import android.os.Handler;
import android.os.Message;

class GoBackHandler extends Handler {
	GoBackHandler(JSWebView jswebView) {
		this.jsWebView = jswebView;
	}

	final JSWebView jsWebView;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		jsWebView.mWebOperationHandler.sendEmptyMessage(BPlusCWebView.Actions.goBack
				.ordinal());
	}
}
