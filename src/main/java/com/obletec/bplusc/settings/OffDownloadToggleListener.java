/*
 * Toggles the offline-download setting on each click of its on/off button pair. It reads
 * customer.offlineDownload, tracks an event named for the new state, inverts the flag, restyles
 * both buttons so the active choice stands out, then stores and commits the value in
 * ReaderPreferences.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * Offline download radio button listener.
 */
class OffDownloadToggleListener implements View.OnClickListener {
    final SettingCustomer customer;

    OffDownloadToggleListener(SettingCustomer customer) {
        this.customer = customer;
    }

    @Override
    public void onClick(View view) {
        // The current value picks the branch: true leads to set_offDownload_off and false, while
        // false leads to set_offDownload_on and true.
        if (customer.offlineDownload) {
            customer.trackedEventId = "set_offDownload_off";
            customer.trackedEventValue = "";
            customer.startTrackOnEvent(customer.trackedEventId,
                    customer.trackedEventValue);
            customer.offlineDownload = false;
            // The unselected On button gets the white background and button text colour, and Off
            // loses its background to show it is active.
            customer.offlineDownloadOnButton
                    .setBackgroundDrawable(ThemeResources
                            .getDrawable(R.drawable.setting_white_button_bg));
            customer.offlineDownloadOnButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));
            customer.offlineDownloadOffButton.setBackgroundDrawable(null);
            customer.offlineDownloadOffButton
                    .setTextColor(ThemeResources
                            .getColor(R.color.setting_custom_bplusc_textview_textcolor));
        } else {
            customer.trackedEventId = "set_offDownload_on";
            customer.trackedEventValue = "";

            customer.startTrackOnEvent(customer.trackedEventId,
                    customer.trackedEventValue);

            customer.offlineDownload = true;
            // This is the reverse styling: On becomes the active, background-free button and Off
            // takes the white background.
            customer.offlineDownloadOnButton.setBackgroundDrawable(null);
            customer.offlineDownloadOnButton
                    .setTextColor(ThemeResources
                            .getColor(R.color.setting_custom_bplusc_textview_textcolor));
            customer.offlineDownloadOffButton
                    .setBackgroundDrawable(ThemeResources
                            .getDrawable(R.drawable.setting_white_button_bg));
            customer.offlineDownloadOffButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));
        }

        // This runs for both branches, and the commit writes the new flag so it outlasts the
        // screen.
        ReaderPreferences
                .setOfflineDownloadSetting(customer.offlineDownload);

        ReaderPreferences.commit();

    }
}
