package com.obletec.bplusc.settings;

import android.view.View;
import android.widget.AdapterView;

/**
 * The screen timeout chosen in the spinner: never, 15 s, 30 s, 1 min, 2 min or 10 min, in that
 * order. It is applied when the page is left.
 */
class ScreenOffTimeoutSelectedListener implements AdapterView.OnItemSelectedListener {

    private static final int[] TIMEOUTS = { Integer.MAX_VALUE, 15000, 30000, 60000, 120000, 600000 };

    final SettingCustomer customer;

    ScreenOffTimeoutSelectedListener(SettingCustomer customer) {
        this.customer = customer;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < TIMEOUTS.length) {
            customer.screenOffTimeout = TIMEOUTS[position];
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // the timeout stays as it was
    }
}
