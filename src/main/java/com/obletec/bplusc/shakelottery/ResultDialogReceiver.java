/*
 * Handles app broadcasts for a ResultDialog, mostly by working on its web view or setting
 * clearOnResume. A web-view refresh either consumes the one-time reload-on-login flag or, after a
 * session timeout, clears cookies and reloads the success URL. A city change reloads with the
 * cache cleared, a skin switch restyles the dialog, and a voice search loads the given URL with
 * the keyword appended.
 */
package com.obletec.bplusc.shakelottery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class ResultDialogReceiver extends BroadcastReceiver {
	final ResultDialog dialog;

	ResultDialogReceiver(ResultDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("WEB_VIEW_REFRESH_ACTIONcom.beldetix.client".equals(action)) {
			if (dialog.webView.mReloadedOnLogin) {
				dialog.webView.mReloadedOnLogin = false;
			} else {
				if (dialog.webView.sessionOut) {
					dialog.clearOnResume = true;
					dialog.webView.sessionOut = false;
					if (dialog.webView.getSuccessUrl() != null
							&& !dialog.webView.getSuccessUrl().equalsIgnoreCase("")) {
						dialog.webView.clearCookies(dialog);
						dialog.loadPage(dialog.webView.getSuccessUrl(), true);
					}
				} else {
					dialog.clearOnResume = true;
				}
			}
		} else if ("CHANGE_CITY_REFRESH_ACTIONcom.beldetix.client".equals(action)) {
			dialog.reloadClearingCache();
		}
		// This is a separate check rather than another else-if, and it compares the action
		// ignoring case.
		if ("SKIN_SWITCH_BROADCASTcom.beldetix.client".equalsIgnoreCase(action)) {
			dialog.clearOnResume = true;
			dialog.updateUIResource();
		}
		
		/*
		 * 收到语音搜索完成发出的广播
		 */
		if("VOICESEARCH".equals(action)) {
			String keyword = intent.getStringExtra("KEYWORD");
			String url = intent.getStringExtra("URL");
			if (isWebUrl(url)) {
				dialog.webView.loadUrl((url + "&kw=" + Uri.encode(keyword)));
			}
		}
	}

	/**
	 * Returns true only for http or https schemes; null input, or a string with no scheme, gives
	 * false.
	 */
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
}
