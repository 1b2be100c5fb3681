/*
 * Login result listener that starts the JSWebView's shake intent after a successful login, if one
 * is set; a failed login does nothing.
 */
package com.obletec.bplusc.web;

import com.obletec.bplusc.bookshelf.LoginResultListener;

class ShakeLoginListener implements LoginResultListener {
	ShakeLoginListener(JSWebView jswebview) {
		this.jsWebView = jswebview;
	}

	final JSWebView jsWebView;

	@Override
	public void loginFailed() {
	}

	@Override
	public void loginSuccess() {
		if (jsWebView.shakeIntent != null) {
			jsWebView.mContext.startActivity(jsWebView.shakeIntent);
		}
	}
}
