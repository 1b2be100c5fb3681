/*
 * Starts the FontManagement activity from the settings screen on click; unlike the About and
 * toggle listeners it records no tracking event.
 */
package com.obletec.bplusc.settings;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.plugin.FontManagement;

/**
 * Listener for font management option to start font management page.
 */
class FontManagementClickListener implements View.OnClickListener {
    final SettingCustomer customer;

    FontManagementClickListener(SettingCustomer customer) {
        this.customer = customer;
    }

    @Override
    public void onClick(View view) {
        Intent fontIntent = new Intent(customer, FontManagement.class);
        customer.startActivity(fontIntent);
    }
}
