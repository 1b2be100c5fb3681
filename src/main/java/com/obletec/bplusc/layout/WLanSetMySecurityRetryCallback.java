/*
 * LoginCallback for the security screen. When its callback list is resent with true it calls
 * sendRequest again; false does nothing.
 */
package com.obletec.bplusc.layout;

import com.obletec.bplusc.login.LoginCallback;

class WLanSetMySecurityRetryCallback implements LoginCallback {
    final WLanSetMySecurity securityScreen;

    WLanSetMySecurityRetryCallback(WLanSetMySecurity security) {
        securityScreen = security;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            securityScreen.sendRequest();
        }
    }
}
