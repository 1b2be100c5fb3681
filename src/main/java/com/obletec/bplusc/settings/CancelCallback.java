/*
 * Cancel hook that clears the customer's loadingDialog reference when that dialog is cancelled.
 */
package com.obletec.bplusc.settings;

import com.obletec.bplusc.view.CancelListener;

/* The cancel listener. */
class CancelCallback implements CancelListener {
    final SettingCustomer customer;
    
    CancelCallback(SettingCustomer customer){
    	this.customer = customer;
    }
    
    public void cancel() {
    	customer.loadingDialog = null;
    }
}
