/*
 * Login action that asks the JSWebView to update its bookshelf data, passing true.
 */
package com.obletec.bplusc.web;

import com.obletec.bplusc.login.LoginAgent;

class RefreshBookShelfOnLogin extends LoginAgent {
	RefreshBookShelfOnLogin(JSWebView jswebview) {
		this.jsWebView = jswebview;
	}

	final JSWebView jsWebView;

	@Override
	public void execute() {
		jsWebView.updateBookShelfData(true);
	}
}
