/*
 * Click handler that sends message 1 to the shared LoginFailureDialogs handler when set, writes an
 * error-level entry under the "reader_dev" tag, starts LoginActivity from the stored activity and
 * then dismisses the dialog.
 */
package com.obletec.bplusc.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.ui.ReaderDialog;

final class LoginRedirectLoggingListener implements View.OnClickListener {

    final Activity activity;
    final ReaderDialog dialog;

    LoginRedirectLoggingListener(Activity activity, ReaderDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        if (LoginFailureDialogs.handler != null) {
            LoginFailureDialogs.handler.sendEmptyMessage(1);
        }

        // 登录界面
        AppLogger.error("reader_dev", "open LoginActivity activityAlertDialogForLogin:698");
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        dialog.dismiss();
    }

}
