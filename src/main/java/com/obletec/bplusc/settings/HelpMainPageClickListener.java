package com.obletec.bplusc.settings;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.help.HelpMainPage;

/**
 * Help main page listener which will start the help main page when it is
 * clicked.
 */
class HelpMainPageClickListener implements View.OnClickListener {
    final SettingCustomer customer;

    HelpMainPageClickListener(SettingCustomer customer) {
        this.customer = customer;
    }

    @Override
    public void onClick(View view) {
        customer.trackedEventId = "set_help";
        customer.trackedEventValue = "";
        // The help event is tracked before the page starts, so every click is counted.
        customer.startTrackOnEvent(customer.trackedEventId,
                customer.trackedEventValue);
        Intent helpmainPageIntent = new Intent(customer, HelpMainPage.class);
        customer.startActivity(helpmainPageIntent);
    }
}
