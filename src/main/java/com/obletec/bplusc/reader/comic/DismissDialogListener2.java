/*
 * Click listener that only dismisses the given reader dialog; it behaves the same as
 * CloseDialogClickListener and never uses the stored reader.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class DismissDialogListener2 implements View.OnClickListener {
    final ComicReader reader;
    final ReaderDialog dialog;

    DismissDialogListener2(ComicReader reader, ReaderDialog dialog) {
        super();
        this.reader = reader;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
