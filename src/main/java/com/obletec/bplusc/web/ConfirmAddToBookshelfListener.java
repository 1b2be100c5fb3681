/*
 * Confirm handler for the add-to-bookshelf alert: it closes the alert, then passes the JSWebView's
 * bookshelf agent to the login check if the network is available.
 */
package com.obletec.bplusc.web;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.login.LoginHelper;
import com.beldetix.client.R;

class ConfirmAddToBookshelfListener implements View.OnClickListener
{
	ConfirmAddToBookshelfListener(JSWebView jswebview)
	{
		this.jsWebView = jswebview;
	}

	final JSWebView jsWebView;

	@Override
	public void onClick(View v)
	{
		// The alert is closed first, so it goes away even when the network check below fails and
		// returns early.
		jsWebView.mAddtoBookshelfalertDialog.dismiss();

		if (!NetState.getInstance(jsWebView.mContext).isNetworkAvailable())
		{
			Toast.makeText(jsWebView.mContext, jsWebView.mContext.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
			return;
		}
		LoginHelper.checkLogin(jsWebView.mContext, jsWebView.mAddtoBookshelfAgent);
	}
}
