/*
 * Click handler that sends message 202 to the shared LoginFailureDialogs handler when it is set,
 * switches the app to offline mode, commits that preference change and then dismisses the dialog.
 */
package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ReaderDialog;

final class ConfirmDismissListener implements View.OnClickListener {

    final ReaderDialog dialog;

    ConfirmDismissListener(ReaderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (LoginFailureDialogs.handler != null) {
            LoginFailureDialogs.handler.sendEmptyMessage(202);
        }

        //将应用设置为离线模式
        ReaderPreferences.setOffline(true);
        ReaderPreferences.commit();

        dialog.dismiss();
    }

}
