package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/* Dismisses the dialog and hands the stored values to the dialog helper. */
class ConfirmDialogClickListener implements View.OnClickListener {
	final SettingCustomer customer;
    /** The dialog which will be displayed. */
    final ReaderDialog qualityDialog;

    
    ConfirmDialogClickListener(SettingCustomer customer, ReaderDialog qualityDialog){
    	this.customer = customer;
    	this.qualityDialog = qualityDialog;
    }
    
    public void onClick(View view){
    	// The dialog closes first; then the helper gets the saved rate and then the wlan flag, in
    	// that order.
    	qualityDialog.dismiss();
    	customer.dialogHelper.apply(customer.downloadCodeRate);
    	customer.dialogHelper.apply(customer.wlanFirst);
    }
}
