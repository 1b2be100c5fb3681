/*
 * Handler run after a successful login: it clears the web view's cookies, then reloads content in
 * a way that fits the page hosting the JSWebView.
 */
package com.obletec.bplusc.web;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.shakelottery.ResultDialog;

class LoginSuccessHandler extends Handler {
	LoginSuccessHandler(JSWebView jswebView) {
		this.jsWebView = jswebView;
	}

	final JSWebView jsWebView;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		jsWebView.clearCookies(jsWebView.mContext);
		
		// With a null or empty success URL only the cookies are cleared.
		if (jsWebView.mSuccessUrl != null
				&& !jsWebView.mSuccessUrl.equalsIgnoreCase("")) {
			jsWebView.mReloadedOnLogin = true;
			// A CommonWebPage host is finished and a new one is started on the success URL; a
			// RechargeWebPage or ResultDialog host refreshes itself; any other host loads the URL
			// in place.
			if (jsWebView.mContext instanceof CommonWebPage) {
				((CommonWebPage) jsWebView.mContext).finish();
				Intent intent = new Intent(HttpStorageUtils.getContext(),
						CommonWebPage.class);
				intent.putExtra("URL", jsWebView.mSuccessUrl);

				LocalMainActivity.getInstance().startActivity(intent);
			} else if (jsWebView.mContext instanceof RechargeWebPage) {
				((RechargeWebPage) jsWebView.mContext).refresh();
			} else if (jsWebView.mContext instanceof ResultDialog) {
				((ResultDialog) jsWebView.mContext).reloadClearingCache();
			} else {
				jsWebView.loadUrl(jsWebView.mSuccessUrl);
			}
		}
	}
}
