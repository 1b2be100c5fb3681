/*
 * Toggles the receive-message setting, held in customer.memoryResident, on each click of its
 * on/off buttons. The click tracks an event for the state being entered, inverts the flag, swaps
 * the button styling so the active option has no background, and persists the flag with
 * setMemoryAlwaysSetting followed by commit.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * Receive message radio button listener.
 */
class ReceiveMessageToggleListener implements View.OnClickListener {
    final SettingCustomer customer;

    ReceiveMessageToggleListener(SettingCustomer customer) {
        this.customer = customer;
    }

    @Override
    public void onClick(View view) {
        // The branch is chosen by the value before the click: memoryResident true logs
        // set_receiveMess_off and sets false, and otherwise it logs set_receiveMess_on and sets
        // true.
        if (customer.memoryResident) {
            customer.trackedEventId = "set_receiveMess_off";
            customer.trackedEventValue = "";
            customer.startTrackOnEvent(customer.trackedEventId,
                    customer.trackedEventValue);
            customer.memoryResident = false;
            // When turning off, On takes the white background and button text colour while Off is
            // shown as active with no background.
            customer.memoryResidentOnButton
                    .setBackgroundDrawable(ThemeResources
                            .getDrawable(R.drawable.setting_white_button_bg));
            customer.memoryResidentOnButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));
            customer.memoryResidentOffButton.setBackgroundDrawable(null);
            customer.memoryResidentOffButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));
        } else {
            customer.trackedEventId = "set_receiveMess_on";
            customer.trackedEventValue = "";
            customer.startTrackOnEvent(customer.trackedEventId,
                    customer.trackedEventValue);
            customer.memoryResident = true;

            // When turning on, On is shown as active with no background, and Off takes the white
            // background.
            customer.memoryResidentOnButton.setBackgroundDrawable(null);
            customer.memoryResidentOnButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));
            customer.memoryResidentOffButton
                    .setBackgroundDrawable(ThemeResources
                            .getDrawable(R.drawable.setting_white_button_bg));
            customer.memoryResidentOffButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));
        }

        // Saving happens after either branch, so the stored value always equals the flag just set.
        ReaderPreferences.setMemoryAlwaysSetting(customer.memoryResident);
        ReaderPreferences.commit();
    }
}
