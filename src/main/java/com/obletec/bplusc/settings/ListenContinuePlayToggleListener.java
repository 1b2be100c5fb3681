/*
 * Toggles the listen-continue-play setting on each click of its on/off button pair. It reads the
 * customer's continuePlay flag, tracks an event named for the new state, flips the flag, restyles
 * both buttons and persists the new value through ReaderPreferences. The customer field is the
 * state read on every click, and the buttons only show it.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * Listen-continue play's radio button listener.
 */
class ListenContinuePlayToggleListener implements View.OnClickListener {
    final SettingCustomer customer;

    ListenContinuePlayToggleListener(SettingCustomer customer) {
        this.customer = customer;
    }

    @Override
    public void onClick(View view) {
        // The branch follows the value before the click: with continuePlay true the click logs
        // set_lisContPlay_off and stores false, and with false it logs set_lisContPlay_on and
        // stores true.
        if (customer.continuePlay) {
            customer.trackedEventId = "set_lisContPlay_off";
            customer.trackedEventValue = "";
            customer.startTrackOnEvent(customer.trackedEventId,
                    customer.trackedEventValue);
            customer.continuePlay = false;
            // The button for the active choice gets no background and the plain text colour, while
            // the other one gets the white background; here Off becomes the marked choice.
            customer.continuePlayOnButton
                    .setBackgroundDrawable(ThemeResources
                            .getDrawable(R.drawable.setting_white_button_bg));
            customer.continuePlayOnButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));
            customer.continuePlayOffButton.setBackgroundDrawable(null);
            customer.continuePlayOffButton
                    .setTextColor(ThemeResources
                            .getColor(R.color.setting_custom_bplusc_textview_textcolor));
        } else {
            customer.trackedEventId = "set_lisContPlay_on";
            customer.trackedEventValue = "";

            customer.startTrackOnEvent(customer.trackedEventId,
                    customer.trackedEventValue);

            customer.continuePlay = true;
            // This mirrors the branch above: On loses its background and Off gets the white one,
            // marking On as active.
            customer.continuePlayOnButton.setBackgroundDrawable(null);
            customer.continuePlayOnButton
                    .setTextColor(ThemeResources
                            .getColor(R.color.setting_custom_bplusc_textview_textcolor));
            customer.continuePlayOffButton
                    .setBackgroundDrawable(ThemeResources
                            .getDrawable(R.drawable.setting_white_button_bg));
            customer.continuePlayOffButton.setTextColor(ThemeResources
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));
        }

        // Both branches reach this point, and commit follows the setter so that the flipped flag
        // is written out.
        ReaderPreferences
                .setListeningBookContinuePlay(customer.continuePlay);

        ReaderPreferences.commit();

    }
}
