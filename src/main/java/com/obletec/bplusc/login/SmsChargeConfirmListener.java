package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * The user accepts the charge for the login text message: it is sent, and the token request
 * waits for the server to see it.
 */
class SmsChargeConfirmListener implements View.OnClickListener {
    final LoginModel model;
    final ReaderDialog dialog;

    SmsChargeConfirmListener(LoginModel model, ReaderDialog dialog) {
        this.model = model;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        model.tokenStore.sendVerifySms();
        model.tokenStore.storeImsiHash();
        model.createDelayHandler();
    }
}
