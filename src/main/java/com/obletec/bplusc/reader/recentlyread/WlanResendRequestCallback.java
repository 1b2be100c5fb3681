package com.obletec.bplusc.reader.recentlyread;

import com.obletec.bplusc.login.LoginCallback;

/** Once the session is back the password change is sent again. */
class WlanResendRequestCallback implements LoginCallback {

    final WlanModifyPasswordHandler handler;

    WlanResendRequestCallback(WlanModifyPasswordHandler handler) {
        this.handler = handler;
    }

    @Override
    public void resendRequest(boolean success) {
        if (success) {
            handler.activity.submit();
        }
    }
}
