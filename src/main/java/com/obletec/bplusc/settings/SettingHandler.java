/*
 * Reacts to a status message for the download-quality setting. The code in arg1 chooses between
 * keeping the new rate, opening a session-error dialog that can retry the upload through
 * LoginResendListener, and rolling back to the stored rate. The loading dialog is dismissed first
 * in every case. At the end, the quality spinner and result label are resynced to
 * customer.downloadCodeRate whenever a label is stored.
 */
package com.obletec.bplusc.settings;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.beldetix.client.R;

class SettingHandler extends Handler {
    final SettingCustomer customer;
    
    SettingHandler(SettingCustomer customer){
    	this.customer = customer;
    }
    
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // arg1 is compared as a string, so status 0 becomes "0"; any code other than "0", "7071"
        // or "-1" skips every branch and reaches only the spinner sync.
        String errorCode = String.valueOf(message.arg1);
        // Dismissing before branching means no path leaves the earlier loading dialog up, and the
        // retry path shows a fresh one through LoginResendListener.
        customer.dismissLoadingDialog();
        AppLogger.debug("setting", "status="+errorCode);
        if (null != errorCode && errorCode.equals("0")) {
            // On success the chosen rate is kept: its index gives the label from
            // downloadQualityItems, and the rate is committed to preferences before the network
            // check, so it is saved even when the toast reports a network error.
            int index = customer.getDownloadQualityIndex(customer.downloadCodeRate);
            customer.savedStoreSetting = (String) customer.downloadQualityItems.get(index);

            // Set the quality to local setting.
            ReaderPreferences.setListenbookDownloadQuility(customer.downloadCodeRate);
            ReaderPreferences.commit();

            if (!NetworkManager.getInstance(customer).isConnected()) {
                Toast
                        .makeText(customer,
                                R.string.network_error_hint,
                                Toast.LENGTH_SHORT).show();
            } else {
                // restoringDefaults only selects which success text appears, the short defaults
                // message or the long save message.
                if (customer.restoringDefaults) {
                    Toast
                            .makeText(
                                    customer,
                                    R.string.settingPref_backto_default_success,
                                    Toast.LENGTH_SHORT).show();
                } else {
                    Toast
                            .makeText(
                                    customer,
                                    R.string.settings_saveMofify_success,
                                    Toast.LENGTH_LONG).show();
                }
            }
        } else if ((null != errorCode)
                && (errorCode.equalsIgnoreCase("7071"))) {
            // A new session dialog is built only when dismissStaleDialogs returns false.
            if (!SessionErrorDialog.dismissStaleDialogs(customer)) {
                SessionErrorDialog dialog = new SessionErrorDialog(customer);
                dialog.handleSessionError(true, errorCode,
                        new LoginResendListener(SettingHandler.this));
            }
        } else if ((null != errorCode)
                && (errorCode.equalsIgnoreCase("-1"))) {
            // Save modification saved error.
            customer.downloadCodeRate = ReaderPreferences
                    .getListenbookDownloadQuility();
            // For the rollback, downloadCodeRate has just been reloaded from preferences, so the
            // label and spinner return to the last committed value.
            int index = customer.getDownloadQualityIndex(customer.downloadCodeRate);
            customer.savedStoreSetting = (String) customer.downloadQualityItems.get(index);

            if (!NetworkManager.getInstance(customer).isConnected()) {
                Toast
                        .makeText(customer,
                                R.string.network_error_hint,
                                Toast.LENGTH_SHORT).show();
            } else {
                // The failure text also depends on restoringDefaults, mirroring the success
                // branch.
                if (customer.restoringDefaults) {
                    Toast
                            .makeText(
                                    customer,
                                    R.string.setting_saveListenQuilityFiled,
                                    Toast.LENGTH_SHORT).show();
                } else {
                    Toast
                            .makeText(
                                    customer,
                                    R.string.setting_saveModify_fialed,
                                    Toast.LENGTH_LONG).show();
                }
            }
        }

        // savedStoreSetting is not reset by this handler, so after a 7071 or unknown code a label
        // stored earlier still triggers this resync.
        if (null != customer.savedStoreSetting) {
            // Temporarily remove the item selected listener so that setting
            // the selection here does not trigger it.
            customer.downloadQualitySpinner.setOnItemSelectedListener(null);
            customer.downloadQualitySpinner.setSelection(customer.getDownloadQualityIndex(customer.downloadCodeRate),
                    true);
            // Reattaching the listener after setSelection restores normal handling for the user's
            // own picks.
            customer.downloadQualitySpinner
                    .setOnItemSelectedListener(customer.downloadQualitySelectedListener);
            customer.downloadQualityResult
                    .setText(customer.savedStoreSetting);
        }
    }
}
