/*
 * Handles the tencent option. It logs a tracking event chosen by shareType, sets weiboListType to
 * "3" and, with a network, runs shareLoginCallback after login; without one, it shows the long
 * network error toast.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.beldetix.client.R;

class TencentShareClickListener2 implements View.OnClickListener {
	final ShareDialog dialog;

	TencentShareClickListener2(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if ("1".equals(this.dialog.shareType)) {
			this.dialog.recordClick("book_morShare_tecen", "");
		} else if ("3".equals(this.dialog.shareType)) {
			this.dialog.recordClick("magz_morShare_tecen", "");
		} else if ("2".equals(this.dialog.shareType)) {
			this.dialog.recordClick("comi_morShare_tecen", "");
		}
		// Must be set before executeAfterLogin, because ShareWeiboLoginCallback forwards this
		// value as WEIBO_LIST_TAG whenever it executes.
		this.dialog.weiboListType = "3";
		if (NetworkManager.getInstance(this.dialog.context)
				.isNetworkAvailable())
			LoginHelper.executeAfterLogin(this.dialog.context,
					this.dialog.shareLoginCallback);
		else {
			Toast.makeText(this.dialog.context,
					this.dialog.context.getString(R.string.network_error_hint),
					1).show();
		}
		// Both branches end here: the dialog closes and, if hosted by BookReader, select mode is
		// turned off.
		this.dialog.dismiss();
		if ((this.dialog.context instanceof BookReader))
			((BookReader) this.dialog.context).setSelectMode(false);
	}
}
