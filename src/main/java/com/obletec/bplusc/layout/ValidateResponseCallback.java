package com.obletec.bplusc.layout;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After the session was renewed, the security answer is sent again.
 */
class ValidateResponseCallback implements LoginCallback {
    final PasswordSecurityQuestionValidate page;

    ValidateResponseCallback(PasswordSecurityQuestionValidate page) {
        this.page = page;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            page.submitAnswer();
        }
    }
}
