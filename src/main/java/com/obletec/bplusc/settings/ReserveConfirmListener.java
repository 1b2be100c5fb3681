package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * The brightness dialog's confirm button: keeps the brightness chosen on the seek bar.
 */
class ReserveConfirmListener implements View.OnClickListener {
    final SettingCustomer customer;
    final ReaderDialog dialog;

    ReserveConfirmListener(SettingCustomer customer, ReaderDialog dialog) {
        this.customer = customer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
