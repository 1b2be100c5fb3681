/*
 * Restores the unfiltered list when the "all" entry is tapped: it pushes every file, its count and
 * the "all" title to the activity, refreshes buttons, then closes the popup.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.beldetix.client.R;

class AllFilesClickListener implements View.OnClickListener {
	AllFilesClickListener(FileStylePopup popup) {
		this.popup = popup;
	}

	final FileStylePopup popup;

	@Override
	public void onClick(View v) {
		popup.activity.setFileList(popup.files);
		popup.activity.showScanCount(popup.files.size());
		popup.activity.setStyleTitle(popup.context.getString(R.string.local_file_style_all));
		popup.activity.updateButtonVisibility();
		popup.dismiss();

	}
}
