/*
 * Login action that opens the RecommendBook screen from the JSWebView's context, with
 * recommend_style set to 1 as an intent extra.
 */
package com.obletec.bplusc.web;

import android.content.Intent;

import com.obletec.bplusc.login.LoginAgent;
import com.obletec.bplusc.reader.RecommendBook;

class RecommendBookOnLogin extends LoginAgent {
	RecommendBookOnLogin(JSWebView jswebview) {
		this.jsWebView = jswebview;
	}

	final JSWebView jsWebView;

	@Override
	public void execute() {
		Intent intent = new Intent(jsWebView.mContext, RecommendBook.class);
		intent.putExtra("recommend_style", 1);
		jsWebView.mContext.startActivity(intent);
	}
}
