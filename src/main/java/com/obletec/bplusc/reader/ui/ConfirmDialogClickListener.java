/*
 * Positive-button handler that dismisses the ReaderDialog it was built with. ConsumeWarningDialog
 * attaches it to its confirm button.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

final class ConfirmDialogClickListener implements View.OnClickListener {
    final ReaderDialog dialog;

    ConfirmDialogClickListener(ReaderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
