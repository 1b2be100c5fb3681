/*
 * Click handler that closes the reader's exit dialog, then starts a login with the reader's login
 * callback when the network is connected, or shows a long toast with the network-error hint when
 * it is not.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.beldetix.client.R;

class NetworkCheckListener implements View.OnClickListener
{

    final BookReader reader;

    NetworkCheckListener(BookReader reader)
    {
        this.reader = reader;
    }

    @Override
    public void onClick(View view)
    {
        // Dismissed before the check, so the dialog closes on either branch.
        reader.exitDialog.dismiss();
        boolean isConnected = NetworkManager.getInstance(BookReader.instance).isConnected();
        if (isConnected)
        {
            LoginHelper.login(reader, reader.loginCallback);
        }
        else
        {
            Toast.makeText(reader.context, reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        }
    }
}
