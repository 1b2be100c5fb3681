/*
 * Handles the clear-cache tap: it records a tracking event, asks the customer activity to clear
 * its WebView cache and reports the outcome with a long toast.
 */
package com.obletec.bplusc.settings;

import android.view.View;
import android.widget.Toast;

import com.beldetix.client.R;

/*
 * Clear cache click listener.
 */
class ClearCacheClickListener implements View.OnClickListener {
    final SettingCustomer customer;

    ClearCacheClickListener(SettingCustomer customer) {
        this.customer = customer;
    }

    @Override
    public void onClick(View view) {
        customer.trackedEventId = "set_clear_cacheN";
        customer.trackedEventValue = "";
        customer.startTrackOnEvent(customer.trackedEventId,
                customer.trackedEventValue);

        // The boolean result picks the message: true shows the delete-success text, false shows
        // the "no WebView cache" text rather than an error.
        if (customer.clearWebViewCache()) {
            // Prompt cleared to be completed
            Toast.makeText(
                    customer.getApplicationContext(),
                    customer.getResources().getString(
                            R.string.settingpref_delete_cache_success),
                    Toast.LENGTH_LONG).show();
        } else {
            // Both toasts use the application context and LENGTH_LONG, so the message does not
            // depend on the settings screen staying open.
            Toast.makeText(
                    customer.getApplicationContext(),
                    customer.getResources().getString(
                            R.string.settingpref_not_have_webview_cache),
                    Toast.LENGTH_LONG).show();
        }
    }
}
