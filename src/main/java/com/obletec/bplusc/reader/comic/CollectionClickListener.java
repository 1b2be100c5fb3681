/*
 * On click, starts login with the reader's bookmarkLoginCallback when the network is available.
 * Otherwise it shows the network-error toast for a long duration. Login results are handled by
 * that callback, not here.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.beldetix.client.R;

class CollectionClickListener implements View.OnClickListener
{
    CollectionClickListener(ComicReader r)
    {
        reader = r;
    }
	@Override
	public void onClick(View v) 
    {
		if (NetworkManager.getInstance(reader.context).isNetworkAvailable())
		{
			LoginHelper.startLogin(reader, reader.bookmarkLoginCallback);
		}
		else
		{
			ToastHelper.showToast(reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG);
		}
    }
	
	private final ComicReader reader;
}
