package com.obletec.bplusc.settings;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.plugin.SkinManagement;

/**
 * Listener for skin management item in the settings; Once user click this item,
 * the skin management page will be started and displayed to user.
 */
class SkinManagementClickListener implements View.OnClickListener {
    final SettingCustomer customer;

    SkinManagementClickListener(SettingCustomer customer) {
        this.customer = customer;
    }

    @Override
    public void onClick(View view) {
        // SkinManagement starts with no extras, using the settings activity as the launching
        // Context.
        Intent skinIntent = new Intent(customer, SkinManagement.class);
        customer.startActivity(skinIntent);
    }
}
