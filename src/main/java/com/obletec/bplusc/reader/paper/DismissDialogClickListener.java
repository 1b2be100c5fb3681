package com.obletec.bplusc.reader.paper;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class DismissDialogClickListener implements View.OnClickListener {
    final ReaderDialog dialog;
    final MnPaperReader reader;

    DismissDialogClickListener(MnPaperReader paramMnPaperReader, ReaderDialog paramReaderDialog) {
        this.reader = paramMnPaperReader;
        this.dialog = paramReaderDialog;
    }

    /**
     * Closes the dialog it was built with; the click does nothing else.
     */
    public void onClick(View paramView) {
        this.dialog.dismiss();
    }
}
