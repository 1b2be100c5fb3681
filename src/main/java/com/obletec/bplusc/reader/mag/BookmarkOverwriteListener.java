/*
 * Dismiss handler for a reader dialog; clicking only closes the dialog it was given.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Closes the notice that the page's bookmark was replaced.
 */
class BookmarkOverwriteListener implements View.OnClickListener {
    final MagazineReader reader;
    final ReaderDialog dialog;

    BookmarkOverwriteListener(MagazineReader reader, ReaderDialog dialog) {
        this.reader = reader;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // No bookmark or page state changes here; the notice just closes.
        dialog.dismiss();
    }
}
