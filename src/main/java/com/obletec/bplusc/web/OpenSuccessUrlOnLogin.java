/*
 * Login action that reopens the success URL. A CommonWebPage host is finished and a new
 * CommonWebPage is started through LocalMainActivity with the URL, while other hosts load the URL
 * in place.
 */
package com.obletec.bplusc.web;

import android.content.Intent;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.login.LoginAgent;

class OpenSuccessUrlOnLogin extends LoginAgent {
	OpenSuccessUrlOnLogin(JSWebView jswebview) {
		this.jsWebView = jswebview;
	}

	final JSWebView jsWebView;

	@Override
	public void execute() {
		// Nothing happens when the success URL is null or empty.
		if (jsWebView.mSuccessUrl != null
				&& !jsWebView.mSuccessUrl.equalsIgnoreCase("")) {
			jsWebView.mReloadedOnLogin = true;
			if (jsWebView.mContext instanceof CommonWebPage) {
				((CommonWebPage) jsWebView.mContext).finish();
				Intent intent = new Intent(LocalMainActivity.getInstance(),
						CommonWebPage.class);
				intent.putExtra("URL", jsWebView.mSuccessUrl);
				LocalMainActivity.getInstance().startActivity(intent);
			} else {
				jsWebView.loadUrl(jsWebView.mSuccessUrl);
			}
		}
	}
}
