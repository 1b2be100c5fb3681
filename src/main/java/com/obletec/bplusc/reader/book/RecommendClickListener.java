/*
 * Handles the recommend option. It logs a tracking event picked by shareType, then, if the network
 * is available, runs recommLoginCallback once the user is logged in; otherwise it shows the
 * network error toast.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.beldetix.client.R;

class RecommendClickListener implements View.OnClickListener {
	final ShareDialog dialog;

	RecommendClickListener(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if ("1".equals(this.dialog.shareType)) {
			this.dialog.recordClick("book_morShare_recom", "");
		} else if ("3".equals(this.dialog.shareType)) {
			this.dialog.recordClick("magz_morShare_recom", "");
		} else if ("2".equals(this.dialog.shareType)) {
			this.dialog.recordClick("comi_morShare_recom", "");
		}
		// Unlike the weibo-style options, this leaves weiboListType unchanged, since
		// RecommendLoginCallback never reads it.
		if (NetworkManager.getInstance(this.dialog.context)
				.isNetworkAvailable())
			LoginHelper.executeAfterLogin(this.dialog.context,
					this.dialog.recommLoginCallback);
		else {
			// The literal 1 is Toast.LENGTH_LONG.
			Toast.makeText(this.dialog.context,
					this.dialog.context.getString(R.string.network_error_hint),
					1).show();
		}
		// Dismiss runs on both branches, so an offline tap also closes the dialog.
		this.dialog.dismiss();
		// When the dialog is hosted by BookReader, selection mode is turned off after closing.
		if ((this.dialog.context instanceof BookReader))
			((BookReader) this.dialog.context).setSelectMode(false);
	}
}
