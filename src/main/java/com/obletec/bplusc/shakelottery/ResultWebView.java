package com.obletec.bplusc.shakelottery;

import android.content.Context;

import com.obletec.bplusc.web.JSWebView;

/**
 * The web view of the lottery's result page; it knows the page it belongs to.
 */
class ResultWebView extends JSWebView {
	final ResultDialog dialog;

	ResultWebView(Context context, ResultDialog dialog) {
		super(context);
		this.dialog = dialog;
	}
}
