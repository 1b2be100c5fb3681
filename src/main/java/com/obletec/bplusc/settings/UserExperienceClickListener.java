/*
 * A click picks the new state, records a tracking event named after it, hands the state to the
 * page and restyles the two buttons so the chosen one loses its frame.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * The user-experience switch: "on" and "off" set it, the status text toggles it. The chosen
 * button loses its frame, the other gets it.
 */
class UserExperienceClickListener implements View.OnClickListener {
    final SettingCustomer customer;

    UserExperienceClickListener(SettingCustomer customer) {
        this.customer = customer;
    }

    @Override
    public void onClick(View view) {
        boolean enabled;
        if (view == customer.userExperienceOnButton) {
            enabled = true;
        } else if (view == customer.userExperienceOffButton) {
            enabled = false;
        } else {
            // Any other view flips the current tracking flag, so with tracking on, a click turns
            // it off.
            enabled = !TrackManager.trackEnabled;
        }
        // The event id and value are kept in the page's fields as well as sent.
        customer.trackedEventId = enabled ? "set_userExperience_on" : "set_userExperience_off";
        customer.trackedEventValue = "";
        customer.startTrackOnEvent(customer.trackedEventId, customer.trackedEventValue);
        customer.setUserExperience(enabled);
        View chosen = enabled ? customer.userExperienceOnButton : customer.userExperienceOffButton;
        View other = enabled ? customer.userExperienceOffButton : customer.userExperienceOnButton;
        // Both views are cast to Button for the text color, so the on and off views must be
        // buttons.
        chosen.setBackgroundDrawable(null);
        ((android.widget.Button) chosen).setTextColor(ThemeResources.getColor(R.color.setting_custom_bplusc_textview_textcolor));
        other.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.setting_white_button_bg));
        ((android.widget.Button) other).setTextColor(ThemeResources.getColor(R.color.setting_custom_bplusc_button_textcolor));
    }
}
