/*
 * Click listener that dismisses the JSWebView's add-to-bookshelf alert dialog, the same action
 * CancelBookshelfAlertListener takes.
 */
package com.obletec.bplusc.web;

import android.view.View;

class CloseBookshelfAlertListener implements View.OnClickListener
{
	CloseBookshelfAlertListener(JSWebView jswebview)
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
