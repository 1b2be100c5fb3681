/*
 * Click listener that closes the add-to-bookshelf alert dialog held by the JSWebView it was built
 * with.
 */
package com.obletec.bplusc.web;

import android.view.View;

class CancelBookshelfAlertListener implements View.OnClickListener
{
	CancelBookshelfAlertListener(JSWebView jswebview)
	{
		this.jsWebView = jswebview;
	}

	final JSWebView jsWebView;

	@Override
	public void onClick(View v)
	{
		jsWebView.mAddtoBookshelfalertDialog.dismiss();
	}
}
