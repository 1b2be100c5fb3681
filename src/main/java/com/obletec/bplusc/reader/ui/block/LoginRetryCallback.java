/*
 * After a session-error login finishes, asks the rank page for its data again, but only when login
 * succeeded and the saved message was a data reply (what 21).
 */
package com.obletec.bplusc.reader.ui.block;

import android.os.Message;

import com.obletec.bplusc.login.LoginCallback;

class LoginRetryCallback implements LoginCallback {
    final RankOtherPageHandler handler;
    final Message message;

    LoginRetryCallback(final RankOtherPageHandler handler, final Message message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void resendRequest(boolean success) {
        if (success && message.what == 21) {
            handler.page.requestData();
        }
    }
}
