/*
 * Handles the confirm button of the retrieval screen's ReaderDialog. It dismisses the dialog, then
 * sends the SMS to passwordScreen.phoneNumber, the same step PasswordRetrieveClickListener takes
 * for operator type 1.
 */
package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class PasswordRetrieveConfirmListener implements View.OnClickListener {
    final MobileUserRetrievePassword passwordScreen;

    final ReaderDialog dialog;

    PasswordRetrieveConfirmListener(MobileUserRetrievePassword screen,
            ReaderDialog readerDialog) {
        passwordScreen = screen;
        dialog = readerDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        passwordScreen.sendSms(passwordScreen.phoneNumber);
    }
}
