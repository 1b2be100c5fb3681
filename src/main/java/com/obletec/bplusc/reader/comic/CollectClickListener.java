package com.obletec.bplusc.reader.comic;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.beldetix.client.R;

/**
 * Collects the comic into the shelf once a user is logged in, as the title bar's collect icon does.
 */
class CollectClickListener implements View.OnClickListener {
    final ComicReader reader;

    CollectClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        if (NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
            LoginHelper.startLogin(reader, reader.bookmarkLoginCallback);
        } else {
            ToastHelper.showToast(reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG);
        }
    }
}
