/*
 * Click listener that closes the ReaderDialog it was built with on every click; the stored reader
 * plays no part in onClick.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class DialogDismissClickListenerAlt implements View.OnClickListener {

	final BookReader reader;
	final ReaderDialog dialog;
	
	DialogDismissClickListenerAlt(BookReader reader, ReaderDialog dialog) {
		this.reader = reader;
		this.dialog = dialog;
	}

	@Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
