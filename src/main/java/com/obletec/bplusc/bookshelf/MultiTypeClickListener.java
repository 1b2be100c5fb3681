/*
 * Narrows the popup's files to those whose type equals an entry of the given extension array. It
 * then pushes the matches and their count to the activity, sets the office title, refreshes the
 * buttons and closes the popup.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class MultiTypeClickListener implements View.OnClickListener{
	MultiTypeClickListener(FileStylePopup popup, String[] types) {
		this.popup = popup;
		this.types = types;
	}

	final FileStylePopup popup;
	final String[] types;

	@Override
	public void onClick(View v) {
		for (int i = 0; i < popup.files.size(); i++) {
			for (int k = 0; k < LocalFileUtil.OFFICE_TYPES.length; k++) {
				if (((FileItem) popup.files.get(i)).getType()
						.equals(types[k])) {
					popup.filteredFiles.add(popup.files.get(i));
				}
			}
			popup.activity.setFileList(popup.filteredFiles);
		}
		popup.activity.showScanCount(popup.filteredFiles.size());
		popup.activity.setOfficeStyleTitle();
		popup.activity.updateButtonVisibility();
		popup.dismiss();

	}
}
