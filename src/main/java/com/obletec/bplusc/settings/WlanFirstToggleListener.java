/*
 * Toggles the WLAN-first setting on each click of its on/off buttons. The click reads
 * customer.wlanFirst, tracks the matching on or off event, inverts the flag, restyles the pair so
 * the active option has no background, and saves the result with setWlanFirst plus commit.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * Wlan first radio button listener.
 */
class WlanFirstToggleListener implements View.OnClickListener {
    final SettingCustomer customer;

    WlanFirstToggleListener(SettingCustomer customer) {
        this.customer = customer;
    }

    @Override
    public void onClick(View view) {
        // The old value decides the action: wlanFirst true gives set_wlanFirst_off and false, and
        // false gives set_wlanFirst_on and true.
        if (customer.wlanFirst) {
            customer.trackedEventId = "set_wlanFirst_off";
            customer.trackedEventValue = "";
            customer.startTrackOnEvent(customer.trackedEventId,
                    customer.trackedEventValue);
            customer.wlanFirst = false;
            // When turning off, On gets the white background and button text colour, and Off is
            // cleared to mark it as active.
            customer.wlanFirstOnButton
                    .setBackgroundDrawable(ThemeResources
                            .getDrawable(R.drawable.setting_white_button_bg));
            customer.wlanFirstOnButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));
            customer.wlanFirstOffButton.setBackgroundDrawable(null);
            customer.wlanFirstOffButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));
        } else {
            customer.trackedEventId = "set_wlanFirst_on";
            customer.trackedEventValue = "";
            customer.startTrackOnEvent(customer.trackedEventId,
                    customer.trackedEventValue);
            customer.wlanFirst = true;
            // When turning on, the styling is swapped: On is cleared and marked as active, and Off
            // takes the white background.
            customer.wlanFirstOnButton.setBackgroundDrawable(null);
            customer.wlanFirstOnButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));
            customer.wlanFirstOffButton.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.setting_white_button_bg));
            customer.wlanFirstOffButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));
        }

        // Both paths persist the flag; without the commit the change would stay only in the
        // customer field.
        ReaderPreferences.setWlanFirst(customer.wlanFirst);
        ReaderPreferences.commit();

    }
}
