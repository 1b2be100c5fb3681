package com.obletec.bplusc.settings;

import android.view.View;
import android.widget.AdapterView;

/**
 * The listening-book download quality chosen in the spinner (32, 64 or 128 kbit/s, in that
 * order): a new choice is sent to the server at once; SettingHandler shows the result.
 */
class DownloadQualitySelectedListener implements AdapterView.OnItemSelectedListener {

    private static final int[] RATES = { 32, 64, 128 };

    final SettingCustomer customer;

    DownloadQualitySelectedListener(SettingCustomer customer) {
        this.customer = customer;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= RATES.length || RATES[position] == customer.downloadCodeRate) {
            return;
        }
        customer.downloadCodeRate = RATES[position];
        customer.showLoadingDialog();
        customer.uploadDownloadCodeRate();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // the quality stays as it was
    }
}
