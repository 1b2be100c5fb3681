/*
 * Closes the file type popup when its background layout is tapped, leaving the list unchanged.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * 关闭popup
 */
class DismissClickListener implements View.OnClickListener{
	
	DismissClickListener(FileStylePopup popup) {
		this.popup = popup;
	}
	final FileStylePopup popup;

	@Override
	public void onClick(View v) {
		popup.dismiss();
		
	}
}
