package com.obletec.bplusc.layout;

import android.widget.CompoundButton;

/**
 * Registering is possible only while the user agrees to the terms.
 */
class AgreementCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final WLanRegister register;

    AgreementCheckedListener(WLanRegister register) {
        this.register = register;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        register.registerButton.setEnabled(isChecked);
    }
}
