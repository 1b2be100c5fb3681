/*
 * Handles both storage buttons. The clicked button decides the choice, which is written to two
 * fields of the page, and the buttons' looks are swapped so the chosen one shows plain text
 * without a frame.
 */
package com.obletec.bplusc.settings;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * Where books are kept: the SD card (only while one is mounted) or the phone. The choice is saved
 * when the page is left.
 */
class StorePositionClickListener implements View.OnClickListener {
    final SettingCustomer customer;

    StorePositionClickListener(SettingCustomer customer) {
        this.customer = customer;
    }

    @Override
    public void onClick(View view) {
        boolean sdcard = view == customer.sdModeButton;
        // With no card mounted, a toast is shown and neither the fields nor the buttons change.
        if (sdcard && !customer.isSdcardMounted()) {
            Toast.makeText(customer, R.string.settings_store_change_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        customer.storagePosition = sdcard ? "sdcard" : "phone";
        customer.selectedStorage = customer.storagePosition;
        // Any view other than the SD button counts as the phone choice.
        Button chosen = sdcard ? customer.sdModeButton : customer.phoneModeButton;
        Button other = sdcard ? customer.phoneModeButton : customer.sdModeButton;
        chosen.setBackgroundDrawable(null);
        chosen.setTextColor(ThemeResources.getColor(R.color.setting_custom_bplusc_textview_textcolor));
        other.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.setting_white_button_bg));
        other.setTextColor(ThemeResources.getColor(R.color.setting_custom_bplusc_button_textcolor));
    }
}
