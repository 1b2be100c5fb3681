/*
 * Dismisses its ReaderDialog, then exits the application through ErrorMessages.exitApplication();
 * LoginFailureDialogs uses it for the platform upgrade dialog's quit button.
 */
package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.reader.ui.ReaderDialog;

final class DismissClickListener implements View.OnClickListener {
    final ReaderDialog dialog;

    DismissClickListener(ReaderDialog dialogIn) {
        this.dialog = dialogIn;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        ErrorMessages.exitApplication();
    }
}
