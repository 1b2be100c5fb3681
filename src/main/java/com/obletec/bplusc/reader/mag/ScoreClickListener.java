/*
 * On click, logs a tracking event and, if the network is available, hides the tools bar and opens
 * scoreUrl as a web page. Without a network it only shows a long toast with the network error
 * text.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.beldetix.client.R;

class ScoreClickListener implements View.OnClickListener {
    final MagazineReader reader;

    ScoreClickListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        reader.startTrackOnEvent("magz_more_score", "");
        if (NetworkManager.getInstance(reader.appContext).isNetworkAvailable()) {
            // The tools bar is hidden only when the page will open; offline it stays as it was.
            reader.toolsBar.hide();
            LoginHelper.openWebPage(reader.appContext, reader.scoreUrl);
        } else {
            Toast.makeText(reader.appContext, reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        }
    }
}
