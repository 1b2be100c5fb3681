/*
 * Handles the cancel button of the error ReaderDialog built by
 * SessionErrorDialog.showErrorMessage. A click only dismisses that dialog and starts no retry.
 */
package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class ReserveCancelListener implements View.OnClickListener {
    final SessionErrorDialog owner;

    final ReaderDialog dialog;

    ReserveCancelListener(SessionErrorDialog errorDialog,
            ReaderDialog readerDialog) {
        owner = errorDialog;
        dialog = readerDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
