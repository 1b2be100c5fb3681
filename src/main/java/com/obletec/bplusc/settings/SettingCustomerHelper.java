package com.obletec.bplusc.settings;

/**
 * Kept by the settings page while it is open.
 */
class SettingCustomerHelper {
    final SettingCustomer customer;

    SettingCustomerHelper(SettingCustomer customer) {
        this.customer = customer;
    }
}
