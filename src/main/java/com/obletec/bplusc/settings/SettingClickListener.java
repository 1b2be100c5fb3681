package com.obletec.bplusc.settings;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.help.HelpAbout;
import com.obletec.bplusc.help.HelpMainPage;
import com.beldetix.client.R;

/**
 * Clicks on the page's link rows, told apart by the row's id: help, about, and the plug-ins row.
 */
class SettingClickListener implements View.OnClickListener {
    final SettingCustomer customer;

    SettingClickListener(SettingCustomer customer) {
        this.customer = customer;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.setting_customer_helppage) {
            customer.startActivity(new Intent(customer, HelpMainPage.class));
        } else if (id == R.id.setting_customer_help_about) {
            customer.startActivity(new Intent(customer, HelpAbout.class));
        } else if (id == R.id.plugin_layout) {
            new PluginLayoutClickListener(customer).onClick(view);
        }
    }
}
