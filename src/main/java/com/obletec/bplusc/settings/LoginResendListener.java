/*
 * Login callback used by SettingHandler's session-error dialog. On true it shows the loading
 * dialog and re-uploads the download rate; on false it shows a short network-error toast.
 */
package com.obletec.bplusc.settings;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback;
import com.beldetix.client.R;

class LoginResendListener implements LoginCallback {
    final SettingHandler owner;
    
    LoginResendListener(SettingHandler owner){
    	this.owner = owner;
    }
    
    public void resendRequest(boolean resendRequest) {
        if (resendRequest) {
        	// The loading dialog is shown before the upload so that the handler can dismiss it
        	// when the next status arrives.
        	owner.customer.showLoadingDialog();
        	owner.customer.uploadDownloadCodeRate();
        } else {
            Toast
                    .makeText(owner.customer,
                            R.string.network_error_hint,
                            Toast.LENGTH_SHORT).show();
        }
    }
}
