/*
 * Narrows the popup's files to those whose FileItem type equals one extension string. It shows the
 * matches and their count in the activity, titles the list with the type upper-cased ("epub"
 * becomes "EPUB") and closes the popup.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class FileTypeClickListener implements View.OnClickListener{
	FileTypeClickListener(FileStylePopup popup, String type) {
		this.popup = popup;
		this.type = type;
	}

	final FileStylePopup popup;
	final String type;

	@Override
	public void onClick(View v) {
		for (int i = 0; i < popup.files.size(); i++) {
			if (((FileItem) popup.files.get(i)).getType().equals(type)) {
				popup.filteredFiles.add(popup.files.get(i));
			}
			popup.activity.setFileList(popup.filteredFiles);
		}
		popup.activity.showScanCount(popup.filteredFiles.size());
		popup.activity.setStyleTitle(type.toUpperCase());
		popup.activity.updateButtonVisibility();
		popup.dismiss();

	}
}
