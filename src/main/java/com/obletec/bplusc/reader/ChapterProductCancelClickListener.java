/*
 * Closes the dialog on click and clears info.buttonClickPending, the same flag the server-reply
 * handlers reset after a response.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class ChapterProductCancelClickListener implements android.view.View.OnClickListener {
    final ChapterProductRichInfo info;
    final ReaderDialog dialog;

    ChapterProductCancelClickListener(ChapterProductRichInfo info,ReaderDialog dialog) {
        this.info = info;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        info.buttonClickPending = false;
    }
}
