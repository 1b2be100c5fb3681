package com.obletec.bplusc.settings;

import com.obletec.bplusc.view.CancelListener;

/**
 * The user cancelled the settings page's loading dialog: it closes; the request's answer is
 * still shown when it comes.
 */
class LoadingCancelListener implements CancelListener {
    final SettingCustomer customer;

    LoadingCancelListener(SettingCustomer customer) {
        this.customer = customer;
    }

    @Override
    public void cancel() {
        customer.dismissLoadingDialog();
    }
}
