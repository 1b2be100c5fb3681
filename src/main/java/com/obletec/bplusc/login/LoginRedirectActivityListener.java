/*
 * Click handler that sends message 1 to the shared LoginFailureDialogs handler when it is set,
 * starts LoginActivity from the stored activity, and then dismisses the dialog, so the login
 * screen is launched before the dialog closes.
 */
package com.obletec.bplusc.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.reader.ui.ReaderDialog;

final class LoginRedirectActivityListener implements View.OnClickListener {

    final Activity activity;
    final ReaderDialog dialog;

    LoginRedirectActivityListener(Activity loginActivity, ReaderDialog dialog) {
        this.activity = loginActivity;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        if (LoginFailureDialogs.handler != null) {
            LoginFailureDialogs.handler.sendEmptyMessage(1);
        }

        // 跳转到登陆界面
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        dialog.dismiss();
    }

}
