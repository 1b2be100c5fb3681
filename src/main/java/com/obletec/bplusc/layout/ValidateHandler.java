package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.model.ResponseData;

/**
 * The server's answer to the security answer (arg1 the result code, obj the answer document).
 */
class ValidateHandler extends Handler {
    final PasswordSecurityQuestionValidate page;

    ValidateHandler(PasswordSecurityQuestionValidate page) {
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        page.handleResponse(String.valueOf(msg.arg1),
                msg.obj instanceof ResponseData ? (ResponseData) msg.obj : null);
    }
}
