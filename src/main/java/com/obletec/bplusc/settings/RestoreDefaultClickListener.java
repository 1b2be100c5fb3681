/*
 * Handles the restore-defaults tap by tracking an event and showing a cancelable confirm dialog.
 * The reset itself happens only in ConfirmRestoreDefaultListener, and DismissDialogListener just
 * closes the dialog.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.beldetix.client.R;

/**
 * Restore default settings button click listener.
 */
class RestoreDefaultClickListener implements View.OnClickListener {
    final SettingCustomer customer;
    RestoreDefaultClickListener(SettingCustomer customer){
    	this.customer = customer;
    }
        
    
	private void showRestoreDialog() {
		// The dialog body is a DismissOnClickListener built from the customer and passed to
		// setContent.
		DismissOnClickListener contentView = new DismissOnClickListener(customer);
		ReaderDialog confirmDialog = new ReaderDialog(customer, 0, 2);
		// Both button listeners receive this listener and the same dialog instance, so each one
		// can dismiss the dialog it belongs to.
		confirmDialog.setContent(contentView)
			.setPositiveButton(R.string.button_confirm,
				new ConfirmRestoreDefaultListener(RestoreDefaultClickListener.this, confirmDialog))
			.setNegativeButton(R.string.button_cancel,
				new DismissDialogListener(RestoreDefaultClickListener.this, confirmDialog));
		// Being cancelable lets the user close the dialog without pressing either button, which
		// leaves the settings unchanged.
		confirmDialog.setCancelable(true);
		confirmDialog.show();
	}

    @Override
    public void onClick(View view) {
        customer.trackedEventId = "set_recDefauSetting";
        customer.trackedEventValue = "";
        customer.startTrackOnEvent(customer.trackedEventId,
                customer.trackedEventValue);
        // The event is tracked before the dialog opens, so it is recorded even if the user then
        // cancels.
        showRestoreDialog();
    }
}
