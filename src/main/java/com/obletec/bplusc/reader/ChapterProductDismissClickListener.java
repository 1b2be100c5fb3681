/*
 * On click, dismisses the dialog and clears buttonClickPending. It does no other work and sends no
 * request.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class ChapterProductDismissClickListener implements android.view.View.OnClickListener {
    final ChapterProductRichInfo info;
    final ReaderDialog dialog;

    ChapterProductDismissClickListener(ChapterProductRichInfo info,ReaderDialog dialog) {
        this.info = info;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        info.buttonClickPending = false;
    }
}
