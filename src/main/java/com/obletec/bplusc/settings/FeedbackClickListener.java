package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;

/* Open the Feedback class */
class FeedbackClickListener implements View.OnClickListener {
    final SettingCustomer customer;
    
    FeedbackClickListener(SettingCustomer customer){
    	this.customer = customer;
    }
    
    public void onClick(View view) {
    	customer.trackedEventId = "set_feedBack";
    	customer.trackedEventValue = "";
    	customer.startTrackOnEvent(customer.trackedEventId,
                customer.trackedEventValue);        

    	// The next step is left to customer.loginCallback; the event is already tracked whether or
    	// not login completes.
    	LoginHelper.requireLogin(customer, customer.loginCallback);
    	}
}
