package com.obletec.bplusc.web;

import android.view.View;

/**
 * Takes long presses on the store pages, so that the web view opens no selection or context
 * menu over them.
 */
class ConsumeLongClickListener implements View.OnLongClickListener {

	final JSWebView jsWebView;

	ConsumeLongClickListener(JSWebView jswebview) {
		this.jsWebView = jswebview;
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
