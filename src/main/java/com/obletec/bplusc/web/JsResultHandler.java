/*
 * Handler that forwards each message to JSWebView.handleResult, passing arg1 as a String and what
 * and obj unchanged.
 */
package com.obletec.bplusc.web;

import android.os.Handler;
import android.os.Message;

import com.belratix.mandroid.tools.Logger;

class JsResultHandler extends Handler {
	JsResultHandler(JSWebView jswebview) {
		this.jsWebView = jswebview;
	}

	final JSWebView jsWebView;

	@Override
	public void handleMessage(Message msg) {
		
		Logger.debug("JSWebView",  "Jswebview:handleMessage");
		
		// For example, arg1 = 3 arrives as the string "3".
		jsWebView.handleResult(String.valueOf(msg.arg1), msg.what, msg.obj);
	}
}
