/*
 * Click listener bound to one reader dialog; each click dismisses that dialog and triggers no
 * other reader action.
 */
package com.obletec.bplusc.reader.paper;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class DismissDialogClickListener implements View.OnClickListener {
    final ReaderDialog dialog;
    final MnPaperReader reader;

    DismissDialogClickListener(MnPaperReader reader, ReaderDialog dialog) {
        this.reader = reader;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
