/*
 * Handles the confirm button of the same error ReaderDialog. Like the cancel handler it only
 * dismisses the dialog, so both buttons just close the message.
 */
package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class ReserveConfirmListener implements View.OnClickListener {
    final SessionErrorDialog owner;

    final ReaderDialog dialog;

    ReserveConfirmListener(SessionErrorDialog errorDialog,
            ReaderDialog readerDialog) {
        owner = errorDialog;
        dialog = readerDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
