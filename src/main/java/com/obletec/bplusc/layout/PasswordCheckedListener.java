/*
 * Switches the registration form's password field between shown and masked input as the check box
 * toggles, working on the field held by the shared WLanRegister page.
 */
package com.obletec.bplusc.layout;

import android.text.InputType;
import android.widget.CompoundButton;

/**
 * Shows the typed password in clear while the box is checked, hidden otherwise.
 */
class PasswordCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final WLanRegister register;

    PasswordCheckedListener(WLanRegister register) {
        this.register = register;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int type = InputType.TYPE_CLASS_TEXT | (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_PASSWORD);
        register.passwordEditText.setInputType(type);
        // Puts the cursor after the last typed character, so typing carries on at the end once the
        // input type has changed.
        register.passwordEditText.setSelection(register.passwordEditText.getText().length());
    }
}
