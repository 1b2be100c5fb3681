/*
 * Handles a tap on the crowd share option of ShareDialog. It logs a tracking event, starts
 * WXEntryActivity with SHARE_TO_CROWD and then closes the dialog.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.view.View;

import com.beldetix.client.wxapi.ShareType;

class CrowdShareClickListener implements View.OnClickListener {
	final ShareDialog dialog;

	CrowdShareClickListener(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The values "1", "3" and "2" pick the book_, magz_ and comi_ event id. Any other
		// shareType, null included, logs nothing, but the share still starts.
		if ("1".equals(this.dialog.shareType)) {
			this.dialog.recordClick("book_morShare_friCl", "");
		} else if ("3".equals(this.dialog.shareType)) {
			this.dialog.recordClick("magz_morShare_friCl", "");
		} else if ("2".equals(this.dialog.shareType)) {
			this.dialog.recordClick("comi_morShare_friCl", "");
		}
		Intent intent =this.dialog.buildWxIntent(ShareType.SHARE_TO_CROWD);
		this.dialog.context.startActivity(intent);
		this.dialog.dismiss();
	}
}
