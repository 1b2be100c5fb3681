/*
 * Opens the seek bar dialog after dialogHelper.prepare, then gives the helper a
 * CacheSizeSeekBarListener, which turns each progress change into a screen brightness value on the
 * customer activity.
 */
package com.obletec.bplusc.settings;

import android.view.View;

/**
 * Shows the seek bar dialog and attaches its change listener.
 */
class CacheSizeDialogClickListener implements View.OnClickListener {
    final SettingCustomer customer;

    CacheSizeDialogClickListener(SettingCustomer customer) {
        this.customer = customer;
    }

    @Override
    public void onClick(View view) {
        customer.dialogHelper.prepare(customer, true);
        customer.showDialog(1);

        CacheSizeSeekBarListener seekBarListener = new CacheSizeSeekBarListener(
                CacheSizeDialogClickListener.this);
        customer.dialogHelper.setListener(seekBarListener);
    }
}
