/*
 * Click listener that opens the chapter list when the network is available or the reader's static
 * online flag is set, and otherwise shows a long network-error toast.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.beldetix.client.R;

class NetworkCheckClickListener implements View.OnClickListener {
    final ComicReader reader;

    NetworkCheckClickListener(ComicReader reader) {
        super();
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        if (NetworkManager.getInstance(reader.context).isNetworkAvailable() || ComicReader.isOnline) {
            reader.launchChapterList();
            return;
        }
        ToastHelper.show(reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG);
    }
}
