/*
 * Confirm handler for a sync dialog: trims the sync object's book lists, closes the dialog, and
 * then starts the upload. The trim comes first so runBackup() pages through the trimmed lists.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class SyncConfirmClickListener implements android.view.View.OnClickListener {
	final BookshelfSync bookShelf;
	final com.obletec.bplusc.reader.ui.ReaderDialog dialog;

	SyncConfirmClickListener(BookshelfSync bookShelf,
			com.obletec.bplusc.reader.ui.ReaderDialog dialog) {
		this.bookShelf = bookShelf;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		this.bookShelf.trimLists();
		this.dialog.dismiss();
		this.bookShelf.runBackup();
	}
}
