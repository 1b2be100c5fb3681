package com.obletec.bplusc.login;

import android.os.Handler;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * The user declines the charge for the login text message: the client logs in as a guest
 * instead, reporting to the handler the login began with.
 */
class SmsChargeCancelListener implements View.OnClickListener {
    final LoginModel model;
    final ReaderDialog dialog;
    final boolean includeResponse;
    final Handler handler;

    SmsChargeCancelListener(LoginModel model, ReaderDialog dialog, boolean includeResponse, Handler handler) {
        this.model = model;
        this.dialog = dialog;
        this.includeResponse = includeResponse;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        model.visitorLogin(includeResponse, handler);
    }
}
