/*
 * A text view on the settings page that shows the reset string, with even padding on all sides.
 */
package com.obletec.bplusc.settings;

import android.widget.TextView;

import com.beldetix.client.R;

/**
 * The text of the restore-defaults dialog.
 */
class DismissOnClickListener extends TextView {

    DismissOnClickListener(SettingCustomer customer) {
        super(customer);
        setText(R.string.crop_button_reset);
        // At density 1.5 this gives 24 pixels.
        int pad = (int) (16 * customer.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }
}
