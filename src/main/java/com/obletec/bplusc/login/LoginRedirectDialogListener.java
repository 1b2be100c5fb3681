/*
 * Click handler that posts message 1 to the shared LoginFailureDialogs handler if present, opens
 * LoginActivity from the stored activity, and dismisses the dialog last, after the login screen
 * has been started.
 */
package com.obletec.bplusc.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.reader.ui.ReaderDialog;

final class LoginRedirectDialogListener implements View.OnClickListener {

    final Activity activity;
    final ReaderDialog dialog;

    LoginRedirectDialogListener(Activity activity, ReaderDialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }
    public void onClick(View view){
        if (LoginFailureDialogs.handler != null) {
            LoginFailureDialogs.handler.sendEmptyMessage(1);
        }
        // 跳转到登录界面
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);

        dialog.dismiss();
    }
}
