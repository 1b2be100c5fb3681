/*
 * Runs as a LoginCallback2 action. With a network it shows the loading dialog before calling
 * refreshChapter; without one it only shows the network-error toast.
 */
package com.obletec.bplusc.reader.comic;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.beldetix.client.R;

class NetworkCheckAgent extends LoginCallback2
{
    NetworkCheckAgent(ComicReader r)
    {
        reader = r;
    }
    @Override
    public void execute()
    {
        if (!NetworkManager.getInstance(reader.context).isNetworkAvailable())
        {
            ToastHelper.showToast(reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG);
        }
        else
        {
            reader.showLoadingDialog();
            reader.refreshChapter();
        }
    }
    
    private final ComicReader reader;
}
