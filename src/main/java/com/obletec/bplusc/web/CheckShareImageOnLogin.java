/*
 * Login action that checks the JSWebView's share logo image, but only when the network is
 * available; otherwise it shows a long network-error toast and stops.
 */
package com.obletec.bplusc.web;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.login.LoginAgent;
import com.beldetix.client.R;

class CheckShareImageOnLogin extends LoginAgent {
	CheckShareImageOnLogin(JSWebView jswebview) {
		this.jsWebView = jswebview;
	}

	final JSWebView jsWebView;

	@Override
	public void execute() {
		if (!NetState.getInstance(jsWebView.mContext).isNetworkAvailable()) {
			Toast.makeText(jsWebView.mContext,
					jsWebView.mContext.getResources().getString(
							R.string.network_error_hint), Toast.LENGTH_LONG)
					.show();
			return;
		}

		jsWebView.checkImage(jsWebView.mShareBigLogo);
	}
}
