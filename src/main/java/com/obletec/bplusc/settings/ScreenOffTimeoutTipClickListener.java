/*
 * Passes a click on the row to the page's screen timeout spinner through performClick, so the
 * whole row opens the spinner's choice list.
 */
package com.obletec.bplusc.settings;

import android.view.View;

/**
 * The screen timeout row: opens the timeout spinner.
 */
class ScreenOffTimeoutTipClickListener implements View.OnClickListener {
    final SettingCustomer customer;

    ScreenOffTimeoutTipClickListener(SettingCustomer customer) {
        this.customer = customer;
    }

    @Override
    public void onClick(View view) {
        customer.screenOffTimeoutSpinner.performClick();
    }
}
