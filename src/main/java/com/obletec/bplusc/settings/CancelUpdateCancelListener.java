package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * "Cancel the update?" declined: the dialog closes and the page stays.
 */
class CancelUpdateCancelListener implements View.OnClickListener {
    final SettingCustomer customer;
    final ReaderDialog dialog;

    CancelUpdateCancelListener(SettingCustomer customer, ReaderDialog dialog) {
        this.customer = customer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
