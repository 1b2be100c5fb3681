package com.obletec.bplusc.settings;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.plugin.PluginManagement;

/**
 * The plug-ins row: opens the plug-in management page; the "new" badge goes away once seen.
 */
class PluginLayoutClickListener implements View.OnClickListener {
    final SettingCustomer customer;

    PluginLayoutClickListener(SettingCustomer customer) {
        this.customer = customer;
    }

    @Override
    public void onClick(View view) {
        customer.trackedEventId = "set_plugin";
        customer.trackedEventValue = "";
        customer.startTrackOnEvent(customer.trackedEventId, customer.trackedEventValue);
        customer.pluginNewIcon.setVisibility(View.GONE);
        customer.startActivity(new Intent(customer, PluginManagement.class));
    }
}
