/*
 * Click handler that only calls submitAnswer on the PasswordSecurityQuestionValidate screen it was
 * built with.
 */
package com.obletec.bplusc.layout;

import android.view.View;

class PasswordValidateClickListener implements View.OnClickListener {
    final PasswordSecurityQuestionValidate validateScreen;

    PasswordValidateClickListener(PasswordSecurityQuestionValidate screen) {
        validateScreen = screen;
    }

    @Override
    public void onClick(View v) {
        validateScreen.submitAnswer();
    }
}
