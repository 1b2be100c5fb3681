package com.obletec.bplusc.layout;

import android.view.View;

/**
 * When the account field loses the focus, the server is asked whether the name is free.
 */
class FocusChangeListener implements View.OnFocusChangeListener {
    final WLanRegister register;

    FocusChangeListener(WLanRegister register) {
        this.register = register;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            register.checkAccountName(register.usernameEditText.getText().toString().trim());
        }
    }
}
