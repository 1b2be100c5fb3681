/*
 * Click listener that dismisses the given ReaderDialog when its view is clicked; the reader
 * reference is kept but onClick never reads it.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class DialogDismissClickListener implements View.OnClickListener {

	final BookReader reader;
	final ReaderDialog dialog;
	
	DialogDismissClickListener(BookReader reader, ReaderDialog dialog) {
		this.reader = reader;
		this.dialog = dialog;
	}

	@Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
