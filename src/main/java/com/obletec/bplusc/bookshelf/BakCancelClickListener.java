/*
 * Click handler for a backup prompt's cancel button: it closes the dialog, shows a short
 * cancelled-backup toast using the sync object's context, and then clears that object's backup
 * state.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.Toast;

import com.beldetix.client.R;

class BakCancelClickListener implements android.view.View.OnClickListener {
	final BookshelfSync bookShelf;
	final com.obletec.bplusc.reader.ui.ReaderDialog dialog;

	BakCancelClickListener(BookshelfSync bookShelf,
			com.obletec.bplusc.reader.ui.ReaderDialog dialog) {
		this.bookShelf = bookShelf;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		this.dialog.dismiss();
        Toast.makeText(this.bookShelf.context, this.bookShelf.context.getResources()
                .getString(R.string.local_bookshelf_bak_cancel), Toast.LENGTH_SHORT).show();
		
		this.bookShelf.resetBackupState();
	}
}
