/*
 * LoginCallback for the non-mobile retrieval screen. When resend is true it calls requestReset
 * again; when false the request is dropped.
 */
package com.obletec.bplusc.layout;

import com.obletec.bplusc.login.LoginCallback;

class NonMobileRetryCallback implements LoginCallback {
    final NonMobileUserRetrievePassword screen;

    NonMobileRetryCallback(NonMobileUserRetrievePassword password) {
        screen = password;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            screen.requestReset();
        }
    }
}
