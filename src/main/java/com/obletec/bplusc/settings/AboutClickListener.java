/*
 * Click handler that records the set_about tracking event with an empty value and then opens the
 * HelpAbout activity from the settings screen.
 */
package com.obletec.bplusc.settings;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.help.HelpAbout;

/*
 * About click listener.
 */
class AboutClickListener implements View.OnClickListener {
    final SettingCustomer customer;
    
    AboutClickListener(SettingCustomer customer){
    	this.customer = customer; 
    }
    
    public void onClick(View view) {
    	// The event id and value are stored on the customer before tracking, so they stay there as
    	// the last tracked event.
    	customer.trackedEventId = "set_about";
    	customer.trackedEventValue = "";
    	customer.startTrackOnEvent(customer.trackedEventId,
                customer.trackedEventValue);
    	Intent aboutPageIntent = new Intent(customer, HelpAbout.class);
        customer.startActivity(aboutPageIntent);
    }
}
