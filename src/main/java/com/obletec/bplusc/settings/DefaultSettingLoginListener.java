package com.obletec.bplusc.settings;

import com.obletec.bplusc.bookshelf.LoginResultListener;

/**
 * After the login that restoring the defaults asked for: the defaults are restored; a failed
 * login leaves the settings as they are.
 */
class DefaultSettingLoginListener implements LoginResultListener {
    final SettingCustomer customer;

    DefaultSettingLoginListener(SettingCustomer customer) {
        this.customer = customer;
    }

    @Override
    public void loginSuccess() {
        customer.restoreDefaultSettings();
    }

    @Override
    public void loginFailed() {
        customer.dismissLoadingDialog();
    }
}
