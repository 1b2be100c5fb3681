/*
 * Closes ShareDialog when its cancel button is tapped, with no tracking event and no other action.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

class DismissClickListener2 implements View.OnClickListener {
	final ShareDialog dialog;

	DismissClickListener2(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}
}
