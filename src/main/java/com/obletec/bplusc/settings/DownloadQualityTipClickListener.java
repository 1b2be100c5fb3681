/*
 * Passes a click on the row to the page's download quality spinner through performClick, so the
 * row opens the spinner's list as a tap on the spinner would.
 */
package com.obletec.bplusc.settings;

import android.view.View;

/**
 * The download quality row: opens the quality spinner.
 */
class DownloadQualityTipClickListener implements View.OnClickListener {
    final SettingCustomer customer;

    DownloadQualityTipClickListener(SettingCustomer customer) {
        this.customer = customer;
    }

    @Override
    public void onClick(View view) {
        customer.downloadQualitySpinner.performClick();
    }
}
