package com.obletec.bplusc.layout;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.logging.ErrorMessages;

/**
 * The server's answer to a registration (arg1 the result code): on success the new account's
 * security question is asked (then the closing page opens), otherwise the reason shows under the form.
 */
class RegisterResultHandler extends Handler {
    final WLanRegister register;

    RegisterResultHandler(WLanRegister register) {
        this.register = register;
    }

    @Override
    public void handleMessage(Message msg) {
        register.dismissDialog();
        if (msg.arg1 == 0) {
            register.startActivity(new Intent(register, WLanSetMySecurity.class));
            register.finish();
        } else {
            register.errorText.setText(ErrorMessages.getMessage(String.valueOf(msg.arg1)));
        }
    }
}
