/*
 * Handles the WX friend option. It logs an event chosen by shareType, starts WXEntryActivity with
 * SHARE_TO_FRIEND through buildWxIntent, and closes the dialog.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.view.View;

import com.beldetix.client.wxapi.ShareType;

class WeixinShareClickListener implements View.OnClickListener {
	final ShareDialog dialog;

	WeixinShareClickListener(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if ("1".equals(this.dialog.shareType)) {
			this.dialog.recordClick("book_morShare_weixi", "");
		} else if ("3".equals(this.dialog.shareType)) {
			this.dialog.recordClick("magz_morShare_weixi", "");
		} else if ("2".equals(this.dialog.shareType)) {
			this.dialog.recordClick("comi_morShare_weixi", "");
		}
		// There is no network check or login here; ShareDialog only attaches this listener while
		// the network is available.
		Intent intent =this.dialog.buildWxIntent(ShareType.SHARE_TO_FRIEND);
		this.dialog.context.startActivity(intent);
		this.dialog.dismiss();
	}
}
