/*
 * Click handler that copies the account number and password saved in ReaderPreferences into the
 * LoginModel credentials, then sends message -1 to the handler if one was given, and finally
 * dismisses the dialog.
 */
package com.obletec.bplusc.login;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ReaderDialog;

final class ActivityHandlerDismissListener implements View.OnClickListener {

    final Activity activity;
    final Handler handler;
    final ReaderDialog dialog;

    ActivityHandlerDismissListener(Activity activity, Handler handler,
            ReaderDialog dialog) {
        this.activity = activity;
        this.handler = handler;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        LoginModel.getInstance(activity).setCredentials(ReaderPreferences.getEptAccountNumber(),
                ReaderPreferences.getEptPassword());
        // A null handler only skips the notification; the dialog still closes.
        if (handler != null) {
            handler.sendEmptyMessage(-1);
        }

        dialog.dismiss();
    }
}
