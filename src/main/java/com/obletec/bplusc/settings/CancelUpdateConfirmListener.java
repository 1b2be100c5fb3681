/*
 * Confirm button of the cancel-update dialog: a click dismisses the dialog and then finishes the
 * settings activity it was built with.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * "Cancel the update?" confirmed: the page closes without saving.
 */
class CancelUpdateConfirmListener implements View.OnClickListener {
    final SettingCustomer customer;
    final ReaderDialog dialog;

    CancelUpdateConfirmListener(SettingCustomer customer, ReaderDialog dialog) {
        this.customer = customer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the page it belongs to.
        dialog.dismiss();
        customer.finish();
    }
}
