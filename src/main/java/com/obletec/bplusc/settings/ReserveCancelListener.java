package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * The brightness dialog's cancel button: the screen goes back to the brightness stored before.
 */
class ReserveCancelListener implements View.OnClickListener {
    final SettingCustomer customer;
    final ReaderDialog dialog;

    ReserveCancelListener(SettingCustomer customer, ReaderDialog dialog) {
        this.customer = customer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        customer.setScreenBrightness(ReaderPreferences.getSettingNight());
        dialog.dismiss();
    }
}
