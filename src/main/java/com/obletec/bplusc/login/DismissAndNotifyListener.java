/*
 * Click handler that dismisses the dialog first and only afterwards sends message 1 to the shared
 * LoginFailureDialogs handler, if that handler is set.
 */
package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

final class DismissAndNotifyListener implements View.OnClickListener {

    final ReaderDialog dialog;

    DismissAndNotifyListener(ReaderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (LoginFailureDialogs.handler != null) {
            LoginFailureDialogs.handler.sendEmptyMessage(1);
        }
    }
}
