/*
 * Handles the cancel button of a ReaderDialog on the mobile retrieval screen. It dismisses the
 * dialog and then finishes the screen, so leaving the dialog also leaves the retrieval flow.
 */
package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class PasswordRetrieveCancelListener implements View.OnClickListener {
    final MobileUserRetrievePassword passwordScreen;

    final ReaderDialog dialog;

    PasswordRetrieveCancelListener(MobileUserRetrievePassword screen,
            ReaderDialog readerDialog) {
        passwordScreen = screen;
        dialog = readerDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        passwordScreen.finish();
    }
}
