/*
 * Button listener that closes the ReaderDialog it was built with and does nothing else.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

final class DialogDismissListener implements View.OnClickListener {
	private final LocalBookShelf2 owner;
	private final ReaderDialog dialog;

	DialogDismissListener(LocalBookShelf2 owner, ReaderDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
