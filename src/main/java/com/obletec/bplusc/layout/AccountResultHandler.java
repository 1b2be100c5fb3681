package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.logging.ErrorMessages;

/**
 * The server's answer whether the chosen account name is free (arg1 0): a name in use is told
 * under the form, a free one clears the message.
 */
class AccountResultHandler extends Handler {
    final WLanRegister register;

    AccountResultHandler(WLanRegister register) {
        this.register = register;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.arg1 == 0) {
            register.errorText.setText("");
        } else {
            register.errorText.setText(ErrorMessages.getMessage(String.valueOf(msg.arg1)));
        }
    }
}
