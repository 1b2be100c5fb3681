/*
 * Click listener that only dismisses the given reader dialog; the stored reader is kept but the
 * click does not use it.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class CloseDialogClickListener implements View.OnClickListener {
    final ComicReader reader;
    final ReaderDialog dialog;

    CloseDialogClickListener(ComicReader reader, ReaderDialog dialog) {
        super();
        this.reader = reader;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
