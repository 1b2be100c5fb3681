/*
 * Handles the login choice in the exit dialog. The dialog is closed first, whatever the network
 * state, and then login starts with pendingLoginCallback or the network-error toast is shown.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.beldetix.client.R;

class LoginClickListener implements View.OnClickListener
{
    LoginClickListener(ComicReader r)
    {
    	reader = r;
    }
    @Override
    public void onClick(View v) 
    {
    	reader.exitDialog.dismiss();
        // If no network, display error message.
        if (NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
            // The outcome of login is handled by pendingLoginCallback.
            LoginHelper.startLogin(reader, reader.pendingLoginCallback);
        }
        else {
            ToastHelper.showToast(reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG);
        }
    }
    
    private final ComicReader reader;
}
